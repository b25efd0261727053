package com.belneza.kompas.official;

/**
 * The article pager opened from a push message or a related-news link, started with a one-item
 * "list" holding the article's guid. DetailPageActivityViewPager shows it as it is; the fragments
 * tell this screen apart by its class.
 */
public class DetailPageActivityViewPagerDummy extends DetailPageActivityViewPager {
}
