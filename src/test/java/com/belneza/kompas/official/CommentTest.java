/*
 * Robolectric tests that drive the article comment list, its adapter and the write-comment screen,
 * checking each list through rows(), a one-string-per-row rendering. Each test builds activities
 * from the intents made by commentsOf and polls with TestSupport.waitUntil until the background
 * loads land, then compares rows. The tests share state outside the activities: logIn writes the
 * Auth preferences, the pager reads AppDelegate.selectedGuid, and NewsServer records the posted
 * comments and is stopped and restarted by one test. setUp runs TestSupport.startApp before every
 * test.
 */
package com.belneza.kompas.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.kompas.official.adapters.DetailCommentAdapter;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.Auth;
import com.belneza.kompas.official.configs.Global;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import newsserver.NewsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric, so views, loopers, toasts and dialogs are shadowed inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
	}

	@Test
	public void commentButtonListsTheArticlesCommentsWithRepliesIndentedUnderThem() throws Exception {
		// The pager's article list comes from page 1 of the megapolitan news feed, 10 items per
		// page, the "latest.item" part passed as a JSON string extra.
		String served = TestSupport.read(Global.API_GET_NEWS_MEGAPOLITAN.replace("{page}", "1").replace("{limit}", "10"));
		Intent open = new Intent().putExtra("guid", "megapolitan01").putExtra("kanal", Global.KANAL_LIST.jakarta.name())
				.putExtra("list", new JSONObject(served).getJSONObject("latest").get("item").toString());
		AppDelegate.selectedGuid = "megapolitan01";
		DetailPageActivityViewPager pager = Robolectric.buildActivity(DetailPageActivityViewPager.class, open).setup().get();
		// The click is repeated inside the wait until a started activity is recorded, so it does
		// not matter when the footer button first responds.
		TestSupport.waitUntil("the comment screen", () -> {
			pager.findViewById(R.id.footer_right_button_left).performClick();
			return shadowOf(pager).peekNextStartedActivity() != null;
		});
		// getNextStartedActivity removes the recorded intent, while peekNextStartedActivity above
		// only looked at it.
		Intent comments = shadowOf(pager).getNextStartedActivity();
		assertEquals(DetailCommentActivity.class.getName(), comments.getComponent().getClassName());

		ListView list = list(Robolectric.buildActivity(DetailCommentActivity.class, comments).setup().get());
		// Six rows are three top-level comments, each followed by replies shown with the two-space
		// indent.
		TestSupport.waitUntil("the comments", () -> rows(list).size() == 6);
		assertEquals(Arrays.asList(
				"Andi Pratama|Friday, 14 March 2014 | 08:20 WIB|Terima kasih infonya.|3",
				"Budi Santoso|Friday, 14 March 2014 | 07:40 WIB|Saluran air harus rutin dibersihkan.|1",
				"  Sari Wulandari|Friday, 14 March 2014 | 07:55 WIB|Betul, sampah jadi penyebab utama.|2",
				"  Andi Pratama|Friday, 14 March 2014 | 08:05 WIB|Warga juga jangan buang sampah ke kali.|3",
				"Sari Wulandari|Friday, 14 March 2014 | 07:10 WIB|Jalan di depan rumah saya sudah bisa dilewati motor.|2",
				"  Andi Pratama|Friday, 14 March 2014 | 07:25 WIB|Di tempat saya masih setinggi mata kaki.|3"), rows(list));
		// Builds a fresh view for the first row after the headers. The wait only ends once a real
		// bitmap 48 pixels wide has been set.
		ImageView picture = (ImageView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.comment_user_image);
		TestSupport.waitUntil("the user's picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 48);
	}

	@Test
	public void pullingDownLoadsPageOneAgainInPlaceOfTheListAndEndsTheRefresh() {
		PullToRefreshListView pull = (PullToRefreshListView) Robolectric.buildActivity(DetailCommentActivity.class,
				commentsOf("nasional", "nasional01")).setup().get().findViewById(R.id.detail_comment_list);
		ListView list = pull.getRefreshableView();
		TestSupport.waitUntil("page 1", () -> rows(list).size() == 12);
		// Selecting the last adapter position, the loading footer, is what makes the list fetch
		// the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		TestSupport.waitUntil("page 2", () -> rows(list).size() == 15);
		// the request for page 3, sent as page 2 arrived, is answered before the pull
		TestSupport.settle();
		list.setSelection(0);
		// the first drag scrolls the list up to its top, the second pulls the header open
		drag(pull);
		drag(pull);
		// The progress view lives in the pull-to-refresh header that was added to the inner list.
		View progress = list.findViewById(R.id.pull_to_refresh_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());

		TestSupport.waitUntil("the refresh to end", () -> progress.getVisibility() == View.GONE);
		// Settling after the refresh lets any late page append run before the count is checked.
		TestSupport.settle();
		assertEquals(12, rows(list).size());
		assertEquals("Andi Pratama|Friday, 14 March 2014 | 13:00 WIB|Salut untuk panitia kerja.|3", rows(list).get(0));
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPageOnce() {
		ListView list = list(Robolectric.buildActivity(DetailCommentActivity.class, commentsOf("nasional", "nasional01")).setup().get());
		TestSupport.waitUntil("page 1", () -> rows(list).size() == 12);
		list.setSelection(list.getAdapter().getCount() - 1);
		TestSupport.waitUntil("page 2", () -> rows(list).size() > 12);
		TestSupport.settle();

		List<String> rows = rows(list);
		assertEquals(15, rows.size());
		// A set of the same size as the list proves that no row came twice, so page 2 was not
		// appended twice.
		assertEquals(15, new HashSet<String>(rows).size());
		assertEquals(Arrays.asList(
				"Sari Wulandari|Friday, 14 March 2014 | 09:50 WIB|Papan pengumuman di balai desa itu ide bagus.|2",
				"Budi Santoso|Friday, 14 March 2014 | 09:30 WIB|Semoga dana desa benar-benar sampai ke warga.|1",
				"  Sari Wulandari|Friday, 14 March 2014 | 09:45 WIB|Setuju, pengawasannya harus terbuka.|2"), rows.subList(12, 15));
		// one loading footer, hidden again
		assertEquals(list.getHeaderViewsCount() + 15 + 1, list.getAdapter().getCount());
		// The last adapter position is the footer, built here as a fresh view to read its
		// visibility.
		assertEquals(View.GONE, list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).getVisibility());
	}

	@Test
	public void aLaterPageOfOneCommentIsAppendedToo() throws Exception {
		String link = Global.API_GET_COMMENT_LIST.replace("{kanal}", "nasional").replace("{guid}", "nasional01").replace("{limit}", "10");
		JSONObject second = new JSONObject(TestSupport.read(link.replace("{page}", "2")));
		JSONObject comment = second.getJSONObject("xml").getJSONObject("comment");
		comment.put("item", comment.getJSONArray("item").get(0));
		// page 1 as served, page 2 of one comment, which comes as one item object, then no more
		String[] pages = { TestSupport.read(link.replace("{page}", "1")), second.toString(), "{\"xml\":{}}" };
		// Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
		// when the link is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Takes the page number from the query, e.g. "page=2&limit=10" gives "2" and the body
			// pages[1].
			String page = exchange.getRequestURI().getQuery().replaceAll("page=(\\d+).*", "$1");
			// Math.min maps every page above 3 to the empty third body, e.g. page 5 gives
			// pages[2].
			byte[] body = pages[Math.min(Integer.parseInt(page), 3) - 1].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// This "link" extra replaces the one from commentsOf, keeping the {page} and {limit}
			// placeholders so the screen fills them in per request.
			ListView list = list(Robolectric.buildActivity(DetailCommentActivity.class, commentsOf("nasional", "nasional01")
					.putExtra("link", "http://127.0.0.1:" + server.getAddress().getPort() + "/?page={page}&limit={limit}")).setup().get());
			TestSupport.waitUntil("page 1", () -> rows(list).size() == 12);
			list.setSelection(list.getAdapter().getCount() - 1);
			// 13 rows are the 12 of page 1 plus the single comment of page 2.
			TestSupport.waitUntil("page 2", () -> rows(list).size() == 13);
			TestSupport.settle();
			assertEquals(13, rows(list).size());
			assertEquals("Sari Wulandari|Friday, 14 March 2014 | 09:50 WIB|Papan pengumuman di balai desa itu ide bagus.|2", rows(list).get(12));
		} finally {
			// Stopped in finally with no delay, so a failed assertion does not leave the server
			// bound.
			server.stop(0);
		}
	}

	@Test
	public void writeFieldOpensLoginWhenLoggedOutElseTheWriteScreenWhoseCommentThenShows() throws Exception {
		ActivityController<DetailCommentActivity> controller = Robolectric.buildActivity(DetailCommentActivity.class,
				commentsOf("properti", "properti02")).setup();
		DetailCommentActivity comments = controller.get();
		// While logged out, tapping the write field starts LoginActivity.
		comments.findViewById(R.id.write_comment).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		// logIn sets the Auth preferences directly, so the second tap finds a logged-in user
		// without going through the login screen.
		logIn("budi@example.com");
		comments.findViewById(R.id.write_comment).performClick();
		Intent write = shadowOf(comments).getNextStartedActivity();
		assertEquals(DetailWriteCommentActivity.class.getName(), write.getComponent().getClassName());
		// Pausing and stopping the list screen here, then restarting it below, takes it through
		// the lifecycle of returning from the write screen.
		controller.pause().stop();

		DetailWriteCommentActivity writer = Robolectric.buildActivity(DetailWriteCommentActivity.class, write).setup().get();
		View send = writer.findViewById(R.id.header_send_button);
		EditText field = (EditText) writer.findViewById(R.id.write_comment);
		// Send is enabled only while the field has text, and disabled again once it is cleared.
		assertFalse(send.isEnabled());
		field.setText("Harga rumah makin tinggi.");
		assertTrue(send.isEnabled());
		field.setText("");
		assertFalse(send.isEnabled());
		field.setText("Harga rumah makin tinggi.");
		send.performClick();
		TestSupport.waitUntil("the comment to be sent", writer::isFinishing);
		JSONArray written = NewsServer.writtenComments();
		JSONObject last = written.getJSONObject(written.length() - 1);
		// Joining email, guid and text checks the last comment NewsServer recorded in one
		// comparison.
		assertEquals("budi@example.com properti02 Harga rumah makin tinggi.", last.getString("email") + " " + last.getString("guid") + " " + last.getString("comment"));

		controller.restart().resume();
		ListView list = list(comments);
		// The timestamp is left as a wildcard because the comment is written at test time, and the
		// user id 1 comes from the picture URL.
		TestSupport.waitUntil("the new comment", () -> rows(list).size() > 0
				&& rows(list).get(0).matches("Budi Santoso\\|.* WIB\\|Harga rumah makin tinggi\\.\\|1"));
	}

	@Test
	public void commentAnswerOfOneItemOrOfSeveralWithASingleReplyObject() {
		// tekno01's answer holds one comment, while bola01 holds several with a single reply
		// object under the first.
		ListView one = list(Robolectric.buildActivity(DetailCommentActivity.class, commentsOf("tekno", "tekno01")).setup().get());
		TestSupport.waitUntil("one comment", () -> rows(one).size() == 1);
		assertEquals("Sari Wulandari|Friday, 14 March 2014 | 08:30 WIB|Aplikasinya sangat membantu saat hujan deras.|2", rows(one).get(0));

		ListView several = list(Robolectric.buildActivity(DetailCommentActivity.class, commentsOf("bola", "bola01")).setup().get());
		TestSupport.waitUntil("the comments", () -> rows(several).size() == 3);
		assertEquals(Arrays.asList(
				"Andi Pratama|Thursday, 13 March 2014 | 23:15 WIB|Sundulan yang indah.|3",
				"  Budi Santoso|Thursday, 13 March 2014 | 23:30 WIB|Umpan pojoknya juga akurat.|1",
				"Budi Santoso|Thursday, 13 March 2014 | 23:00 WIB|Pertahanan makin solid!|1"), rows(several));
	}

	@Test
	public void adapterBuiltEmptyShowsItsRowsAndAfterAClearOnlyTheNewOnes() throws Exception {
		// The adapter is tested on its own, in a bare ListView under a plain Activity, fed from
		// page-1 JSON through addData.
		ListView list = new ListView(Robolectric.buildActivity(Activity.class).setup().get());
		DetailCommentAdapter adapter = new DetailCommentAdapter(list.getContext(), R.layout.detail_comment_activity);
		list.setAdapter(adapter);
		adapter.addData(items(commentsOf("megapolitan", "megapolitan01")));
		assertEquals(6, rows(list).size());
		assertEquals("  Sari Wulandari|Friday, 14 March 2014 | 07:55 WIB|Betul, sampah jadi penyebab utama.|2", rows(list).get(2));

		// as a refresh does: the rows go, page 1 comes again
		adapter.clear();
		// After clear and clearCounter, only bola's three rows show and the earlier six are gone,
		// with the reply still indented at index 1.
		adapter.clearCounter();
		adapter.addData(items(commentsOf("bola", "bola01")));
		assertEquals(3, rows(list).size());
		assertEquals("  Budi Santoso|Thursday, 13 March 2014 | 23:30 WIB|Umpan pojoknya juga akurat.|1", rows(list).get(1));
	}

	@Test
	public void writeRefusedByTheServerShowsItsMessageAndKeepsTheScreen() {
		logIn("budi@example.com");
		DetailWriteCommentActivity writer = Robolectric.buildActivity(DetailWriteCommentActivity.class,
				commentsOf("properti", "properti02").setClass(AppDelegate.context, DetailWriteCommentActivity.class)).setup().get();
		((EditText) writer.findViewById(R.id.write_comment)).setText("   ");
		writer.findViewById(R.id.header_send_button).performClick();
		TestSupport.waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Komentar tidak boleh kosong.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(writer.isFinishing());
	}

	@Test
	public void sendWhenLoggedOutOpensLoginAndPostsOnceLoggedInThere() {
		ActivityController<DetailWriteCommentActivity> controller = Robolectric.buildActivity(DetailWriteCommentActivity.class,
				commentsOf("properti", "properti02").setClass(AppDelegate.context, DetailWriteCommentActivity.class)).setup();
		DetailWriteCommentActivity writer = controller.get();
		((EditText) writer.findViewById(R.id.write_comment)).setText("Lokasinya dekat stasiun.");
		// The send button checks the login itself: logged out, it starts LoginActivity instead of
		// posting.
		writer.findViewById(R.id.header_send_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(writer).getNextStartedActivity().getComponent().getClassName());

		controller.pause().stop();
		logIn("budi@example.com");
		// After the restart, the same text is still in the field, and the second click posts it
		// and finishes the screen.
		controller.restart().resume();
		writer.findViewById(R.id.header_send_button).performClick();
		TestSupport.waitUntil("the comment to be sent", writer::isFinishing);
	}

	@Test
	public void sendToAServerThatNeverAnswersEndsInTheFailureMessage() throws Exception {
		logIn("budi@example.com");
		DetailWriteCommentActivity writer = Robolectric.buildActivity(DetailWriteCommentActivity.class,
				commentsOf("properti", "properti02").setClass(AppDelegate.context, DetailWriteCommentActivity.class)).setup().get();
		// Stopping NewsServer frees its port so the ServerSocket can bind the same address.
		NewsServer.stop();
		// takes the connection but never answers; the send gives up after its ten seconds
		try (ServerSocket silent = new ServerSocket(NewsServer.PORT, 1, InetAddress.getByName("127.0.0.1"))) {
			((EditText) writer.findViewById(R.id.write_comment)).setText("Apakah masih dijual?");
			writer.findViewById(R.id.header_send_button).performClick();
			// Waiting nine seconds first proves the failure toast was not shown early, before the
			// send could time out.
			long due = System.currentTimeMillis() + 9000;
			TestSupport.waitUntil("most of the time limit", () -> System.currentTimeMillis() > due);
			TestSupport.waitUntil("the failure", () -> "Write Comment Failed!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restarted in finally so later tests find the server on its usual port.
			NewsServer.start();
		}
	}

	/**
	 * Sends a downward drag of ten moves, 20 ms apart, starting at y=10.
	 */
	static void drag(View view) {
		// Idling the main looper first runs pending posts, so the list has laid out before the
		// touches arrive.
		shadowOf(Looper.getMainLooper()).idle();
		// Each step is 20 dp in pixels. At density 1.5 that is 30 px a step, so the ten moves end
		// at y=310.
		float step = 20 * view.getResources().getDisplayMetrics().density;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, 100, 10 + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, 100, 10 + step * 10, 0));
	}

	static void logIn(String email) {
		// Writes the logged-in status, email and picture straight into Auth.
		Auth auth = new Auth(RuntimeEnvironment.getApplication());
		auth.setLoginStatus(true);
		auth.setEmailPref(email);
		// the picture the login screen keeps for the header
		auth.setImage(NewsServer.BASE_URL + "img/user/1_medium.png");
	}

	/** The intent MasterDetailFragment.openCommentList sends for the article. */
	static Intent commentsOf(String kanal, String guid) {
		// The "link" extra keeps the {page} and {limit} placeholders, while "comment_link" is page
		// 1 with limit 10. For example, nasional and nasional01 give the nasional01 comment URL
		// with page=1.
		String link = Global.API_GET_COMMENT_LIST.replace("{kanal}", kanal).replace("{guid}", guid);
		return new Intent(AppDelegate.context, DetailCommentActivity.class).putExtra("kanal", kanal).putExtra("guid", guid)
				.putExtra("comment_link", link.replace("{page}", "1").replace("{limit}", "10")).putExtra("link", link);
	}

	/** The comments the server gives as page 1 of the screen's link. */
	static JSONArray items(Intent comments) throws Exception {
		// Reads page 1 through TestSupport.read. getJSONArray throws if "item" is a single object,
		// so this suits only answers whose items come as an array.
		return new JSONObject(TestSupport.read(comments.getStringExtra("comment_link"))).getJSONObject("xml").getJSONObject("comment").getJSONArray("item");
	}

	static ListView list(DetailCommentActivity activity) {
		// The comment list is the ListView inside the pull-to-refresh widget, and its headers
		// count toward the adapter positions.
		return ((PullToRefreshListView) activity.findViewById(R.id.detail_comment_list)).getRefreshableView();
	}

	/**
	 * What each comment row of the list shows: user name, date, text and the user whose picture it
	 * loads, indented by two spaces when the row is indented as a reply.
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Returns an empty list before the adapter is set, so waitUntil conditions can poll from
		// the start.
		if (list.getAdapter() == null) {
			return rows;
		}
		// Skips the header and footer positions, so only comment rows are rendered.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The image's tag holds the picture URL, e.g. ".../img/user/3_small.png" becomes "3".
			// A tag that does not match stays whole, e.g. "null".
			String picture = String.valueOf(row.findViewById(R.id.comment_user_image).getTag());
			// A left padding above 5 on the main view is taken as the reply indent.
			rows.add((row.findViewById(R.id.comment_main_view).getPaddingLeft() > 5 ? "  " : "")
					+ text(row, R.id.comment_username) + "|" + text(row, R.id.comment_timestamp) + "|" + text(row, R.id.comment_text)
					+ "|" + picture.replaceAll(".*/user/(\\d+)_small\\.png", "$1"));
		}
		return rows;
	}

	static String text(View row, int id) {
		// Assumes the given id is a TextView in the row.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
