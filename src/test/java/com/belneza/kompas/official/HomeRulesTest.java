/*
 * Tests the layers under the home list directly, without driving the screen. A local HttpServer
 * answers Task with chosen statuses and bodies to show which listener call each answer reaches.
 * MasterModel's URLs, page counting and end flag are checked against the NewsServer. The news rows
 * DatabasePersistentData keeps per channel are read back after requests. MasterAdapter's counts
 * and rows are checked for a headlines sublist and for an adapter built empty. answered and route
 * turn the listener callbacks into a wait, and TestSupport.settle in tearDown lets pending answers
 * finish.
 */
package com.belneza.kompas.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.kompas.official.adapters.MasterAdapter;
import com.belneza.kompas.official.applications.AppDelegate;
import com.belneza.kompas.official.components.DatabasePersistentData;
import com.belneza.kompas.official.components.task.Task;
import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.configs.Global.KANAL_LIST;
import com.belneza.kompas.official.interfaces.ModelResponseInterface;
import com.belneza.kompas.official.models.MasterModel;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the home list rests on: Task's routing of answers, MasterModel's URLs and pages, the
 * news cache MasterModel keeps per kanal, and MasterAdapter's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startApp();
		// The app context is set before the models and tasks below are built outside an activity.
		AppDelegate.setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		TestSupport.settle();
	}

	@Test
	public void taskSucceedsOnlyWithHttp200AndResponseCode200() throws Exception {
		HttpServer server = TestSupport.answeringServer();
		try {
			assertEquals("success", route(TestSupport.answer(server, 200, "{\"response\":{\"code\":200}}")));
			assertEquals("failed", route(TestSupport.answer(server, 200, "{\"response\":{\"code\":404}}")));
			assertEquals("failed", route(TestSupport.answer(server, 200, "{\"latest\":{}}")));
			assertEquals("failed", route(TestSupport.answer(server, 200, "[]")));
			assertEquals("error 500", route(TestSupport.answer(server, 500, "{\"response\":{\"code\":200}}")));
			assertEquals("error 404", route(TestSupport.answer(server, 404, "{}")));
		} finally {
			server.stop(0);
		}
		// Nothing answers on port 1, so the connection fails and the error call gets code 0.
		assertEquals("error 0", route("http://127.0.0.1:1/"));
	}

	@Test
	public void masterModelFillsItsUrlAndCountsPagesUntilTheListIsComplete() {
		MasterModel model = new MasterModel(RuntimeEnvironment.getApplication(), KANAL_LIST.super_ball);
		// a next page asked for while page 1 still waits for the cache is not sent
		answered(model, () -> {
			model.newRequest();
			model.nextPageRequest();
		});
		// Still page 1: the next-page call made while page 1 waited was dropped.
		assertEquals(Global.API_DEFAULT_URL + "list/bola?page=1&limit=10", model.getUrl());
		answered(model, model::nextPageRequest);
		assertEquals(Global.API_DEFAULT_URL + "list/bola?page=2&limit=10", model.getUrl());
		// Once the list is complete, nextPageRequest asks for nothing and the page stays at 2.
		model.setListComplete(true);
		model.nextPageRequest();
		assertEquals(2, model.getRequestPage());

		model.setSublist(true);
		model.setGuid("topik02");
		// A new request clears the end flag and starts again at page 1. As a sublist, it uses the
		// topic URL with the guid as command.
		answered(model, model::newRequest);
		assertFalse(model.isListComplete());
		assertEquals(Global.API_DEFAULT_URL + "topic?view=sublist&page=1&limit=10&order=desc&command=topik02&format=json", model.getUrl());
		// A set URL's placeholders are filled from the model: the kanal's enum name, page, limit
		// and guid.
		model.setUrl("{kanal}/{page}/{limit}/{guid}");
		assertEquals("super_ball/1/10/topik02", model.getUrl());
	}

	@Test
	public void eachKanalsCacheKeepsTheFirstPageOfItsLastNewRequest() throws Exception {
		MainActivity main = HomeListTest.launch();
		List<String> home = HomeListTest.served("list/home?page=1&limit=10");
		// The launch has stored the home kanal's first page under the terbaru channel.
		assertEquals(home, cached(main, "terbaru"));

		MasterModel headlines = new MasterModel(main, KANAL_LIST.headlines);
		// Headlines gets its own channel, and terbaru's rows stay untouched.
		answered(headlines, headlines::newRequest);
		assertEquals(HomeListTest.served("list/headline?page=1&limit=10"), cached(main, "headlines"));
		assertEquals(home, cached(main, "terbaru"));

		MasterModel again = new MasterModel(main, KANAL_LIST.terbaru);
		answered(again, again::newRequest);
		// Page two from a next-page request is not added, so the cache keeps only the new
		// request's first page.
		answered(again, again::nextPageRequest);
		assertEquals(home, cached(main, "terbaru"));
	}

	@Test
	public void masterAdapterKeepsEveryItemOfATopicsHeadlinesAndShowsRowsWhenBuiltEmpty() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		JSONArray items = new JSONObject(TestSupport.read(Global.API_DEFAULT_URL + "list/headline?page=1&limit=10")).getJSONObject("headline").getJSONArray("item");
		// a sublist of headlines: each item once, after the first row's ad
		MasterAdapter sublist = new MasterAdapter(screen, items, KANAL_LIST.headlines, true);
		// One extra row is the ad at the top, and getData keeps every item once.
		assertEquals(items.length() + 1, sublist.getCount());
		assertEquals(items.length(), sublist.getData().length());

		// Built with only a layout and filled later, the adapter must still build its rows.
		// Position 1 is the first item, after the ad.
		MasterAdapter empty = new MasterAdapter(screen, R.layout.landing_page_item);
		empty.addData(items);
		View row = empty.getView(1, null, new ListView(screen));
		assertEquals(items.getJSONObject(0).getString("title"), ((TextView) row.findViewById(R.id.general_page_title)).getText().toString());
	}

	/** Makes the model's request and waits for its answer, the cached rows' and the server's. */
	private static void answered(MasterModel model, Runnable request) {
		// A one-slot array lets the listener, an inner class, count the answers.
		int[] answers = { 0 };
		model.setModelResponseInterface(new ModelResponseInterface() {
			public void onRequest() {
			}

			public void onResponse(Object result, int responseCode, boolean isNewRequest) {
				answers[0]++;
			}
		});
		request.run();
		// Waits for the first answer (the cached rows), then settles so the server's answer lands
		// too.
		TestSupport.waitUntil(model.getUrl(), () -> answers[0] > 0);
		TestSupport.settle();
	}

	/** The guids of the news rows cached for the channel. */
	private static List<String> cached(Context context, String channel) throws Exception {
		// The channel's id is looked up by name, and rows are read by _id, the order they were
		// stored in.
		JSONObject rows = DatabasePersistentData.loadData(context, DatabasePersistentData.PersistentTable.news,
				"channel_id = " + DatabasePersistentData.isChannelExist(context, channel), "_id");
		JSONArray data = rows.getJSONObject("response").getJSONArray("data");
		List<String> guids = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			guids.add(data.getJSONObject(i).getString("guid"));
		}
		return guids;
	}

	/** Which listener call a Task makes for the answer at this address. */
	private static String route(String url) {
		// A one-slot array holds the outcome, which the listener sets once it is called.
		String[] outcome = { null };
		Task task = new Task(RuntimeEnvironment.getApplication());
		task.setUrl(url);
		task.setTaskListener(new Task.TaskListener() {
			public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
				outcome[0] = "error " + responseCode;
			}

			public void onPreExecute() {
			}

			public void onRequestFailed(Object tag, JSONObject response) {
				outcome[0] = "failed";
			}

			public void onRequestSuccess(Object tag, JSONObject response) {
				outcome[0] = "success";
			}

			public void onKeyPairError() {
			}
		});
		task.execute();
		TestSupport.waitUntil(url, () -> outcome[0] != null);
		return outcome[0];
	}
}
