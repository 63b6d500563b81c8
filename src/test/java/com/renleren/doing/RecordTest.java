/*
 * Robolectric tests that drive the app's posting flows end to end. They cover the text-and-photo
 * and video editors through to the local row and the server's copy, the friend and follow feeds
 * with paging and a cached first page, the sync of the user's own records, the upload services'
 * queues and failures, and the picture and place popups. Users and records are made over the wire
 * with phoneUser, post and data through DetailTest.call, while the app is driven by clicks and
 * read back through list adapters (Feed, shown, items) and the local DbUtils database. Several
 * tests point the system property doing.server at an unreachable port for a stretch and restore it
 * in a finally block, so later steps reach the server again. Gallery.images is static, so each
 * test that registers Gallery sets it first.
 */
package com.renleren.doing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renleren.doing.activity.EditImgActivity;
import com.renleren.doing.activity.EditVideoActivity;
import com.renleren.doing.activity.ImageSelectActivty;
import com.renleren.doing.activity.MainActivity;
import com.renleren.doing.activity.RecordActivity;
import com.renleren.doing.activity.UniversalInputActivity;
import com.renleren.doing.activity.VisibleActivity;
import com.renleren.doing.activity.lowest.FriendTrendsActivity;
import com.renleren.doing.adapter.EditImageAdapter;
import com.renleren.doing.adapter.RecordAdpter;
import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.localentity.DBRecordEntity;
import com.renleren.doing.localentity.LocalTrendsEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.service.UploadImgTxtTrendsService;
import com.renleren.doing.util.FileOperationUtil;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.RecodeJson2EntityUtils;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.view.PlayVidepWindow;
import com.renleren.doing.view.PopWindowLocation;
import com.renleren.doing.view.PopWindowShowBigPic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	/**
	 * Time limit handed to every host wait. The upload test adds it to System.currentTimeMillis,
	 * so it counts milliseconds (20 s).
	 */
	private static final long WAIT = 20000;
	/**
	 * JUnit makes a new test instance per method, so each test gets its own Host with its own
	 * activities list and its own outside intents.
	 */
	private final Host host = new Host();

	/** Job 1: text, photos (gallery, camera, one deleted), friends' circle and a place; local row, then the server's. */
	@Test
	public void postTextAndPhotos() throws Exception {
		// Returns only after the upload token is stored, because the posts below need it to
		// upload.
		MainActivity main = signUp("小红");
		// Gallery lists rows in array order, newest first, so g2 is the newest image. In the
		// picker, cell 0 opens the camera, so g2 sits at cell 1 and g1 at cell 2.
		File g1 = picture("g1.jpg", Color.GREEN), g2 = picture("g2.jpg", Color.YELLOW);
		Gallery.images = new File[] { g2, g1 };
		// Gallery's query reads the static images array when it runs, so the array must be set
		// before the picker asks.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		main.findViewById(R.id.main_post).performClick();
		AccountSteps.popup().findViewById(R.id.imgAtxt).performClick();
		EditImgActivity edit = host.waitFor(EditImgActivity.class, WAIT);
		TextView send = edit.findViewById(R.id.send);
		// Sending stays off while nothing has been entered.
		assertFalse(send.isClickable());
		GridView photos = edit.findViewById(R.id.photoView);
		// With no photos yet, cell 0 of the edit grid is the trailing add cell that opens the
		// picker.
		photos.getAdapter().getView(0, null, photos).performClick();
		ImageSelectActivty select = host.waitFor(ImageSelectActivty.class, WAIT);
		GridView gallery = select.findViewById(R.id.imageSelectGridView);
		// Picks cells 1 and 2, that is g2 and then g1; the edit grid keeps this pick order.
		for (int i = 1; i <= 2; i++) {
			gallery.getAdapter().getView(i, null, gallery).findViewById(R.id.imageSelectImageView).performClick();
		}
		// Cell 0 asks for the camera; host.asked hands back that intent so the test can answer it.
		gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.imageSelectImageView).performClick();
		Intent camera = host.asked(MediaStore.ACTION_IMAGE_CAPTURE, WAIT);
		File shot = AccountSteps.photo(camera, Color.RED);
		host.answer(camera, Activity.RESULT_OK, null);
		host.waitFor(EditImgActivity.class, WAIT);
		assertTrue(send.isClickable());
		// The picks in pick order, then the camera shot, then the add cell that always closes the
		// grid.
		assertEquals(Arrays.asList(g2.getPath(), g1.getPath(), shot.getPath(), "add"), items(photos));
		// A tap on cell 1 (g1) opens the picture popup, whose delete entry removes that cell,
		// leaving g2 and the shot.
		photos.getAdapter().getView(1, null, photos).performClick();
		AccountSteps.popup().findViewById(R.id.delectPic).performClick();
		assertEquals(Arrays.asList(g2.getPath(), shot.getPath(), "add"), items(photos));
		edit.findViewById(R.id.choiceVisible).performClick();
		host.waitFor(VisibleActivity.class, WAIT).findViewById(R.id.visible_friend).performClick();
		host.waitFor(EditImgActivity.class, WAIT);
		// The label shown for the friend choice; the server later reports this record with
		// visible_type "1".
		assertEquals("好友圈", ((TextView) edit.findViewById(R.id.visibleTxt)).getText().toString());
		// the place: the AMap stand-in's fix, then the places search, nearest first
		shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Location permissions and an enabled network provider are needed before the place window
		// asks for updates; without them the simulated location would never arrive.
		LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		edit.findViewById(R.id.choiceLBS).performClick();
		ListView near = AccountSteps.popup().findViewById(R.id.near_xlistView);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9058);
		fix.setLongitude(116.3974);
		// The province and city extras travel with the location and end up in the local row
		// (checked against row below).
		Bundle address = new Bundle();
		address.putString("province", "北京市");
		address.putString("city", "北京市");
		fix.setExtras(address);
		shadowOf(lm).simulateLocation(fix);
		// The test reads the first search result at adapter index 3, so the adapter puts three
		// rows ahead of the places; waiting for more than 4 rows ensures at least two places came
		// back.
		host.until(() -> near.getAdapter().getCount() > 4, WAIT);
		View first = near.getAdapter().getView(3, null, near);
		assertEquals("天安门广场", ((TextView) first.findViewById(R.id.near_user_Name)).getText().toString());
		// Picking position 3 with id 3 copies that place's name into the editor's place field.
		near.performItemClick(first, 3, 3);
		assertEquals("天安门广场", ((TextView) edit.findViewById(R.id.lbs)).getText().toString());
		((EditText) edit.findViewById(R.id.content)).setText("今天去了天安门");
		send.performClick();
		Feed feed = Feed.tab(main, 0);
		// Idling the main looper lets the send's local row reach the feed before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ResultTrendsEntity local = feed.rows().get(0);
		assertTrue(local.isLocal());
		// Content is kept base64-encoded, in the local row as well as on the server, so it is
		// decoded before comparing.
		assertEquals("今天去了天安门", StringUtils.decode64String(local.getData_value().getContent()));
		LocalTrendsEntity row = DbUtils.create(Host.app()).findFirst(Selector.from(LocalTrendsEntity.class));
		assertEquals("北京市", row.getProvince());
		assertEquals("北京市", row.getCity());
		// The local row is replaced by the server's row once the upload's reply comes; its
		// record_id is then the server's.
		host.until(() -> !feed.rows().get(0).isLocal(), WAIT);
		String recordId = feed.rows().get(0).getData_value().getRecord_id();
		// Tapping the friend tab reloads tab 0 from the server; the row is complete once both
		// remaining photos are listed.
		main.findViewById(R.id.tab_friend).performClick();
		host.until(() -> feed.rows().get(0).getData_value().getPhoto_array().size() == 2, WAIT);
		ResultTrendsEntity posted = feed.rows().get(0);
		assertEquals(recordId, posted.getData_value().getRecord_id());
		assertEquals("1", posted.getData_value().getVisible_type());
		assertEquals("天安门广场", StringUtils.decode64String(posted.getData_value().getLocation()));
		// The server returns the uploaded bytes unchanged and in grid order: g2 first, then the
		// shot.
		assertArrayEquals(Files.readAllBytes(g2.toPath()), AccountTest.fetch(posted.getData_value().getPhoto_array().get(0).getBig_picture()));
		assertArrayEquals(Files.readAllBytes(shot.toPath()), AccountTest.fetch(posted.getData_value().getPhoto_array().get(1).getBig_picture()));
	}

	/** Job 2: a video from the camera: thumbnail, local play, upload, then played from the server once downloaded. */
	@Test
	public void postVideo() throws Exception {
		MainActivity main = signUp("小红");
		// The provider is still registered, with no images, since the app queries the media store.
		Gallery.images = new File[0];
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		main.findViewById(R.id.main_post).performClick();
		AccountSteps.popup().findViewById(R.id.video).performClick();
		Intent camera = host.asked(MediaStore.ACTION_VIDEO_CAPTURE, WAIT);
		// The app names the output file in EXTRA_OUTPUT; the test writes the clip there as a
		// camera app would.
		File video = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] clip = "a short clip".getBytes(StandardCharsets.UTF_8);
		Files.write(video.toPath(), clip);
		// Size, duration and one frame at time 1000000 (microseconds, the unit
		// MediaMetadataRetriever uses for frame times), which is 1 s into the 2000 ms clip, give
		// the editor what it needs to make a thumbnail.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, frame);
		host.answer(camera, Activity.RESULT_OK, null);
		EditVideoActivity edit = host.waitFor(EditVideoActivity.class, WAIT);
		edit.findViewById(R.id.photoView).performClick();
		PlayVidepWindow play = host.waitFor(PlayVidepWindow.class, WAIT);
		// Playing the local file needs no download, so the progress bar stays hidden.
		assertEquals(View.GONE, play.findViewById(R.id.pb).getVisibility());
		play.finish();
		host.waitFor(EditVideoActivity.class, WAIT);
		// a place typed in, from the place window's edit entry
		edit.findViewById(R.id.lbs).performClick();
		AccountSteps.popup().findViewById(R.id.edit_location).performClick();
		UniversalInputActivity input = host.waitFor(UniversalInputActivity.class, WAIT);
		((EditText) input.findViewById(R.id.input_txt)).setText("家里");
		input.findViewById(R.id.input_save).performClick();
		host.waitFor(EditVideoActivity.class, WAIT);
		((EditText) edit.findViewById(R.id.content)).setText("看视频");
		edit.findViewById(R.id.send).performClick();
		Feed feed = Feed.tab(main, 0);
		// One row, no longer local, means the upload reply has replaced the local row.
		host.until(() -> feed.rows().size() == 1 && !feed.rows().get(0).isLocal(), WAIT);
		main.findViewById(R.id.tab_friend).performClick();
		// The row from the server holds a full http address for the video, unlike the local path.
		host.until(() -> feed.rows().get(0).getData_value().getVideo_url().startsWith("http"), WAIT);
		String url = feed.rows().get(0).getData_value().getVideo_url();
		// msg_type "1" marks a video record.
		assertEquals("1", feed.rows().get(0).getData_value().getMsg_type());
		assertEquals("家里", StringUtils.decode64String(feed.rows().get(0).getData_value().getLocation()));
		assertArrayEquals(clip, AccountTest.fetch(url));
		assertTrue(AccountTest.fetch(feed.rows().get(0).getData_value().getVideo_thumbnail()).length > 0);
		// from the feed: downloaded once into the cache, then the cached copy plays
		File cached = new File(FileOperationUtil.getLocalVideoPath(Host.app()) + StringUtils.getMD5(url) + ".mp4");
		feed.groupView(0).findViewById(R.id.videoImg).performClick();
		play = host.waitFor(PlayVidepWindow.class, WAIT);
		// Playing a remote video that is not yet cached shows the progress bar during the
		// download.
		assertEquals(View.VISIBLE, play.findViewById(R.id.pb).getVisibility());
		// The download is complete when the cached file holds all 12 bytes of the clip.
		host.until(() -> cached.length() == clip.length, WAIT);
		play.finish();
		host.waitFor(MainActivity.class, WAIT);
		feed.groupView(0).findViewById(R.id.videoImg).performClick();
		// The second play finds the cached copy, so no progress bar shows.
		assertEquals(View.GONE, host.waitFor(PlayVidepWindow.class, WAIT).findViewById(R.id.pb).getVisibility());
	}

	/** Job 3: friend feed (friends' circle shown, private not) with paging and its cache; follow feed (public only). */
	@Test
	public void friendAndFollowFeeds() throws Exception {
		// Each array holds {session, u_id, doing} from phoneUser.
		String[] b = phoneUser("阿明"), c = phoneUser("阿强");
		MainActivity main = signUp("小红");
		String session = prefs().getSession(), me = prefs().getU_id();
		// Friend-1 with type "1" in both directions makes b a friend. Type "0" from this user to c
		// is only a follow, so c's posts reach the follow feed and not the friend feed.
		DetailTest.call("Friend-1", session, data("friend_uid", b[1], "type", "1", "is_private", "0"));
		DetailTest.call("Friend-1", b[0], data("friend_uid", me, "type", "1", "is_private", "0"));
		DetailTest.call("Friend-1", session, data("friend_uid", c[1], "type", "0", "is_private", "0"));
		// Ten public posts, b0 to b9, fill exactly one page, so the friend-circle and private
		// posts that follow end up newest.
		for (int i = 0; i < 10; i++) {
			post(b[0], "b" + i, "0");
		}
		String circle = post(b[0], "b 好友圈", "1");
		post(b[0], "b 私密", "2");
		String open = post(c[0], "c 公开", "0");
		post(c[0], "c 好友圈", "1");
		// One like and one comment on the friend-circle post, checked as like_count 1, a review
		// count of 1 and one child row.
		DetailTest.call("Record-4", session, data("record_id", circle));
		DetailTest.call("Record-2", session, data("record_id", circle, "content", StringUtils.encode64String("不错"), "visible_type", "0", "data_key", "k1"));
		// b forwards c's public post, which makes it the newest record in the friend feed.
		DetailTest.call("Record-5", b[0], data("forward_cid", open, "content", StringUtils.encode64String("转发"), "visible_type", "0",
				"msg_type", "0", "data_key", "k2"));
		Feed feed = Feed.tab(main, 0);
		pull(feed.list);
		host.until(() -> feed.rows().size() == 10, WAIT);
		// Newest first, a page of 10: the forward, the friend-circle post, then b9 down to b2. The
		// private post and c's own posts are absent.
		assertEquals(Arrays.asList("转发", "b 好友圈", "b9"), Arrays.asList(feed.text(0), feed.text(1), feed.text(2)));
		assertEquals("b2", feed.text(9));
		View forward = feed.groupView(0);
		assertEquals(View.VISIBLE, forward.findViewById(R.id.llForward).getVisibility());
		// A forward shows the original author's nickname, a colon and the original text.
		assertEquals("阿强:c 公开", ((TextView) forward.findViewById(R.id.forwardContent)).getText().toString());
		assertEquals("1", feed.rows().get(1).getData_value().getLike_count());
		assertEquals("1", ((TextView) feed.groupView(1).findViewById(R.id.reviewNum)).getText().toString());
		assertEquals(1, ((ExpandableListView) feed.list).getExpandableListAdapter().getChildrenCount(1));
		// The last item of the list's adapter is the footer; its first child asks for the next
		// page.
		View footer = feed.list.getAdapter().getView(feed.list.getAdapter().getCount() - 1, null, feed.list);
		((ViewGroup) footer).getChildAt(0).performClick();
		host.until(() -> feed.rows().size() == 12, WAIT);
		// The second page adds b1 and b0, so the oldest post is last at index 11.
		assertEquals("b0", feed.text(11));
		main.findViewById(R.id.tab_att).performClick();
		Feed follow = Feed.tab(main, 1);
		host.until(() -> follow.rows().size() == 1, WAIT);
		// The follow feed lists only c's public post; c's friend-circle post is left out.
		assertEquals("c 公开", follow.text(0));
		// the next start shows the cached first page before the reply comes
		post(b[0], "b new", "0");
		List<String> cached = new ArrayList<>();
		Host.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPostCreated(Activity a, Bundle state) {
				// Rows present right after onCreate came from the cache, because no reply can have
				// arrived yet; the check runs only for the friend feed activity.
				for (int i = 0; a instanceof FriendTrendsActivity && i < new Feed(a).rows().size(); i++) {
					cached.add(new Feed(a).text(i));
				}
			}

			public void onActivityCreated(Activity a, Bundle state) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
			public void onActivityDestroyed(Activity a) {}
		});
		Feed again = Feed.tab(host.launch(MainActivity.class, null), 0);
		// The cached page is the full first page from before, with the forward on top.
		assertEquals(10, cached.size());
		assertEquals("转发", cached.get(0));
		host.until(() -> "b new".equals(again.text(0)), WAIT);
	}

	/** Job 4: my records synced after login (two batches), newest first, filtered, and synced again on pull. */
	@Test
	public void myRecords() throws Exception {
		// The user is registered without logging in, so the 12 records below exist only on the
		// server before the first sync.
		String[] me = phoneUser("小红");
		String session = me[0];
		for (int i = 0; i < 12; i++) {
			// Every third record is private: r0, r3, r6 and r9.
			post(session, "r" + i, i % 3 == 0 ? "2" : "0");
		}
		AccountSteps.login(host, me[2], "secret1");
		DbUtils db = DbUtils.create(Host.app());
		// The sync after login fills the DBRecordEntity table; 12 rows means both batches arrived.
		host.until(() -> count(db) == 12, WAIT);
		MainActivity main = (MainActivity) host.current();
		main.findViewById(R.id.tab_me).performClick();
		// tab4 is the tab reached through tab_me; its userRecord entry opens the record list.
		main.getLocalActivityManager().getActivity("tab4").findViewById(R.id.userRecord).performClick();
		RecordActivity records = host.waitFor(RecordActivity.class, WAIT);
		ListView list = records.findViewById(R.id.list_record);
		// The user's own list shows private records as well as public ones.
		assertEquals(12, shown(list).size());
		records.findViewById(R.id.ll_record_class).performClick();
		ListView menu = AccountSteps.popup().findViewById(R.id.lv_pop_reply);
		// Menu item 2 filters to private records only; the comparison is done on sets, so order is
		// ignored.
		menu.performItemClick(null, 2, 2);
		assertEquals(new HashSet<>(Arrays.asList("r9", "r6", "r3", "r0")), new HashSet<>(shown(list)));
		// a newer private record and a deletion come with the next sync, on pull
		Thread.sleep(1100);
		post(session, "r12", "2");
		// Record-101 deletes r0 on the server; id looks up r0's record_id through the list.
		DetailTest.call("Record-101", session, data("record_id", id(list, "r0")));
		pull(list);
		// After the pull the filter still holds: r12 newest first, then r9, r6 and r3.
		host.until(() -> shown(list).size() == 4 && "r12".equals(shown(list).get(0)), WAIT);
		assertFalse(shown(list).contains("r0"));
	}

	/** UploadImgTxtTrendsService sends its own rows only (not EditTopicActivity's) and goes on after a private one. */
	@Test
	public void uploadServiceQueue() throws Exception {
		signUp("小红");
		DbUtils db = DbUtils.create(Host.app());
		// Three rows as the editors store them: private, topic and public; only the topic row
		// carries a topic id.
		db.save(localRow("私密的", "2", null));
		db.save(localRow("话题的", "0", "1"));
		db.save(localRow("公开的", "0", null));
		Host.app().startService(new Intent(Host.app(), UploadImgTxtTrendsService.class));
		// Waits for two sent rows, then runs 500 ms more to check that the topic row is never
		// sent.
		host.until(() -> sent(db) == 2, WAIT);
		host.pump(500);
		assertEquals(2, sent(db));
		assertEquals("话题的", db.findFirst(Selector.from(LocalTrendsEntity.class).where("upDoing", "=", 0)).getContent());
		// Follow-2 for this session lists only the public row. The private one counts as sent but
		// does not appear there.
		JSONArray feed = DetailTest.call("Follow-2", prefs().getSession(), new JSONObject()).getJSONArray("data");
		assertEquals(1, feed.size());
		assertEquals("公开的", StringUtils.decode64String(feed.getJSONObject(0).getJSONObject("data_value").getString("content")));
	}

	/** PopWindowShowBigPic deletes the picture shown, and only on the delete button. */
	@Test
	public void bigPictureDeletesThePictureShown() {
		Activity a = Robolectric.setupActivity(Activity.class);
		List<Integer> deleted = new ArrayList<>();
		// Three paths opened at page 0; the listener gets the index of the deleted page.
		PopWindowShowBigPic pop = new PopWindowShowBigPic(a, a.getWindow().getDecorView(),
				new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg")), 0, true);
		pop.setBigPicPopwindowListener(deleted::add);
		pop.show();
		((ViewPager) AccountSteps.popup().findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(deleted.isEmpty());
		AccountSteps.popup().findViewById(R.id.delectPic).performClick();
		// The delete button reports index 2, the page that was showing, not the one opened at.
		assertEquals(Arrays.asList(2), deleted);
	}

	// ---- steps ----

	/** MainActivity's tabs start through LocalActivityManager, which asks for the SDK sandbox's package (none here). */

	/** The friend or follow feed (MainActivity's tab 0 or 1), read through its list. */
	static class Feed {
		/**
		 * Both feed tabs use the same id for their list; rows and groupView treat it as an
		 * ExpandableListView.
		 */
		final ListView list;

		Feed(Activity feed) {
			list = feed.findViewById(R.id.listView);
		}

		/**
		 * LocalActivityManager keys the tab activities as "tab" plus the index.
		 */
		static Feed tab(MainActivity main, int tab) {
			return new Feed(main.getLocalActivityManager().getActivity("tab" + tab));
		}

		/**
		 * Each group is one ResultTrendsEntity record; a record's comments are its child rows.
		 */
		List<ResultTrendsEntity> rows() {
			ExpandableListAdapter a = ((ExpandableListView) list).getExpandableListAdapter();
			List<ResultTrendsEntity> rows = new ArrayList<>();
			for (int i = 0; i < a.getGroupCount(); i++) {
				rows.add((ResultTrendsEntity) a.getGroup(i));
			}
			return rows;
		}

		/**
		 * Returns null past the end, so wait conditions can poll before rows arrive.
		 */
		String text(int i) {
			return rows().size() <= i ? null : StringUtils.decode64String(rows().get(i).getData_value().getContent());
		}

		/**
		 * Builds a fresh group view on each call, so a test taps the adapter's current binding and
		 * not a view kept in the list.
		 */
		View groupView(int i) {
			return ((ExpandableListView) list).getExpandableListAdapter().getGroupView(i, true, null, list);
		}
	}

	/** A user registered on another phone, logged in through the app's login screen: on MainActivity. */
	private MainActivity signUp(String nickname) throws Exception {
		// The third entry of phoneUser's array serves as the login name.
		AccountSteps.login(host, phoneUser(nickname)[2], "secret1");
		// An upload token in the preferences shows that login has finished its setup.
		host.until(() -> prefs().getRecord_uploadtoken().length() > 0, WAIT);
		return (MainActivity) host.current();
	}

	private static SharePerfenceUtils prefs() {
		return SharePerfenceUtils.getInstance(Host.app());
	}

	/** Pulls a list down past its refresh threshold. */
	private static void pull(ListView list) {
		// Down at y 10, ten moves to y 510 in steps of 50, then up: a 500-pixel drag.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 510; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 510, 0));
	}

	/**
	 * The edit grid's items are path strings, ending with "add".
	 */
	private static List<String> items(GridView grid) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			items.add((String) grid.getAdapter().getItem(i));
		}
		return items;
	}

	/** The texts of the records a RecordActivity list shows. */
	private static List<String> shown(ListView list) {
		// RecordActivity's list wraps its adapter with header and footer rows; the wrapped adapter
		// holds only the records, so the header is skipped.
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
			texts.add(StringUtils.decode64String(((ResultTrendsEntity) a.getWrappedAdapter().getItem(i)).getData_value().getContent()));
		}
		return texts;
	}

	private static String id(ListView list, String text) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The text must be shown: indexOf gives -1 otherwise, and getItem(-1) fails.
		int i = shown(list).indexOf(text);
		return ((ResultTrendsEntity) a.getWrappedAdapter().getItem(i)).getData_value().getRecord_id();
	}

	private static int count(DbUtils db) {
		try {
			// Gives 0 while the table is missing or empty, so wait conditions can poll from the
			// start.
			List<DBRecordEntity> rows = db.findAll(Selector.from(DBRecordEntity.class));
			return rows == null ? 0 : rows.size();
		} catch (Exception e) {
			return 0;
		}
	}

	private static int sent(DbUtils db) {
		try {
			// upDoing equal to 1 marks a row the upload service has finished with.
			return db.findAll(Selector.from(LocalTrendsEntity.class).where("upDoing", "=", 1)).size();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A text row as EditImgActivity stores it; with a topic id as EditTopicActivity stores it. */
	static LocalTrendsEntity localRow(String text, String visible, String topic) {
		// Fills the fields the upload services read: empty photo arrays as "[]" and an empty
		// location already base64-encoded.
		LocalTrendsEntity e = new LocalTrendsEntity();
		e.setUid(prefs().getU_id());
		// nanoTime plus the user's doing keeps each data_key unique, even for rows saved back to
		// back.
		e.setData_key(System.nanoTime() + "_" + prefs().getDoing());
		e.setContent(text);
		e.setVisible_type(visible);
		e.setLocation(StringUtils.encode64String(""));
		e.setMsg_type("0");
		e.setPhotoKey("[]");
		e.setLocalPhoto("[]");
		e.setPhoto_url("[]");
		e.setOnly_topic("0");
		e.setTopic_id(topic);
		// Only topic rows get is_anonymous, as topic posts carry it.
		if (topic != null) {
			e.setIs_anonymous("0");
		}
		return e;
	}

	private static File picture(String name, int color) throws Exception {
		File file = new File(Host.app().getExternalFilesDir(null), name);
		// A 40 by 40 solid picture; the kept-photo test checks for this width after decoding.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The phone's media store: its image list (newest first) and the scan of a new file. */
	public static class Gallery extends ContentProvider {
		static File[] images;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor.addRow needs one value per column, so the projection must ask for
			// exactly one column, the path; selection and order are ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (File image : images) {
				cursor.addRow(new Object[] { image.getPath() });
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// ---- another phone, over the wire contract ----

	/** A user registered on another phone with the password secret1: {session, u_id, doing}. */
	static String[] phoneUser(String nickname) throws Exception {
		// Account-1 registers and returns user_info as a JSON string; Account-2 then sets the
		// password, sent as the MD5 of secret1, using the register session.
		JSONObject d = new JSONObject();
		d.put("account_type", "0");
		d.put("nickname", StringUtils.encode64String(nickname));
		d.put("sex", "1");
		JSONObject reply = DetailTest.call("Account-1", "", d);
		JSONObject user = JSON.parseObject(reply.getString("user_info"));
		JSONObject pass = new JSONObject();
		pass.put("register_session", reply.getJSONObject("data").getString("session"));
		pass.put("doing", user.getString("doing"));
		pass.put("password", StringUtils.getMD5("secret1"));
		DetailTest.call("Account-2", "", pass);
		return new String[] { pass.getString("register_session"), user.getString("u_id"), user.getString("doing") };
	}

	/** An entity as JSON: names and values in turn. */
	static JSONObject data(String... namesAndValues) {
		JSONObject d = new JSONObject();
		// Reads names and values in pairs; an odd count fails on the last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			d.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return d;
	}

	/** A text record posted as UploadImgTxtTrendsService sends it; returns its record_id. */
	static String post(String session, String text, String visible) throws Exception {
		JSONObject d = new JSONObject();
		// nanoTime keeps data keys unique between posts.
		d.put("data_key", System.nanoTime() + "");
		d.put("content", StringUtils.encode64String(text));
		d.put("visible_type", visible);
		d.put("location", "");
		d.put("msg_type", "0");
		d.put("video_url", "");
		d.put("video_thumbnail", "");
		d.put("photo_array", new JSONArray());
		// The record has no media, so empty video fields and an empty photo array are sent.
		return DetailTest.call("Record-1", session, d).getJSONObject("data").getString("record_id");
	}

	/** Job 4: a sync that can't reach the server, for a batch or for its callback, ends; the next start syncs the rest. */
	@Test
	public void syncEndsWhenTheServerCannotBeReached() throws Exception {
		String[] me = phoneUser("小红");
		AccountSteps.login(host, me[2], "secret1");
		DbUtils db = DbUtils.create(Host.app());
		// A DBUserDownloadTimeEntity row appears once the login's own sync has ended, so it cannot
		// mix with the syncs below.
		host.until(() -> { // the login's own sync has ended
			try {
				return db.findFirst(Selector.from(com.renleren.doing.localentity.DBUserDownloadTimeEntity.class)) != null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, WAIT);
		// Eleven records: one full batch of ten plus one left over.
		for (int i = 0; i < 11; i++) {
			post(me[0], "r" + i, "0");
		}
		String server = System.getProperty("doing.server");
		try {
			// Port 1 on localhost refuses connections, so the sync can reach nothing, stops
			// itself, and stores no rows.
			System.setProperty("doing.server", "http://127.0.0.1:1/");
			android.app.Service sync = Robolectric.buildService(com.renleren.doing.service.SyncRecordService.class).create().startCommand(0, 1).get();
			host.until(() -> shadowOf(sync).isStoppedBySelf(), WAIT);
			assertEquals(0, count(db));
			// The address is good while the first batch is requested and bad again before its
			// callback; the ten rows arrive and the service still ends.
			System.setProperty("doing.server", server);
			android.app.Service batch = Robolectric.buildService(com.renleren.doing.service.SyncRecordService.class).create().startCommand(0, 1).get();
			System.setProperty("doing.server", "http://127.0.0.1:1/"); // after the first batch was asked for, before its callback
			host.until(() -> shadowOf(batch).isStoppedBySelf(), WAIT);
			assertEquals(10, count(db));
		} finally {
			System.setProperty("doing.server", server);
		}
		// A normal start fetches the one record left over, for 11 in all.
		Host.app().startService(new Intent(Host.app(), com.renleren.doing.service.SyncRecordService.class));
		host.until(() -> count(db) == 11, WAIT);
	}

	/** The record upload services: started again while sending, each row goes once; an upload that fails ends the service and its row stays pending. */
	@Test
	public void uploadServicesSendOnceAndEndOnFailure() throws Exception {
		signUp("小红");
		DbUtils db = DbUtils.create(Host.app());
		File clip = new File(Host.app().getExternalFilesDir(null), "clip.mp4");
		Files.write(clip.toPath(), "a clip".getBytes(StandardCharsets.UTF_8));
		db.save(localRow("文字的", "0", null));
		// The video row carries a key, so its video counts as already uploaded and only the record
		// is sent.
		db.save(videoRow("视频的", clip, "clip.mp4"));
		List<Class<? extends android.app.Service>> services = Arrays.asList(UploadImgTxtTrendsService.class,
				com.renleren.doing.service.UploadVideoTrendsService.class);
		// For each service: start it, wait until the server holds its record (more than i
		// records), and start it again while that reply is pending.
		for (int i = 0; i < services.size(); i++) {
			org.robolectric.android.controller.ServiceController<?> s = Robolectric.buildService(services.get(i)).create().startCommand(0, 1);
			// until the record is on the server, its reply not yet handled
			for (long end = System.currentTimeMillis() + WAIT; DetailTest.call("Follow-2", prefs().getSession(), new JSONObject())
					.getJSONArray("data").size() <= i; Thread.sleep(20)) {
				assertTrue("not sent", System.currentTimeMillis() < end);
			}
			// The second start arrives mid-send; the server count checked after the loop shows no
			// duplicate record.
			s.startCommand(0, 2);
			int n = i + 1;
			host.until(() -> sent(db) == n, WAIT);
		}
		// After 500 ms more, still two records on the server, one from each service.
		host.pump(500);
		assertEquals(2, DetailTest.call("Follow-2", prefs().getSession(), new JSONObject()).getJSONArray("data").size());
		// The photo row and the video row with an empty key both need a file upload first; with an
		// "expired" token that upload fails.
		LocalTrendsEntity photo = localRow("带图的", "0", null);
		photo.setPhotoKey("[p1]");
		photo.setLocalPhoto("[" + picture("p1.jpg", Color.RED).getPath() + "]");
		photo.setCount(1);
		db.save(photo);
		db.save(videoRow("又一个视频", clip, ""));
		prefs().setRecord_uploadtoken("expired");
		for (Class<? extends android.app.Service> cls : services) {
			android.app.Service s = Robolectric.buildService(cls).create().startCommand(0, 1).get();
			// Each service stops itself after its failed upload instead of waiting.
			host.until(() -> shadowOf(s).isStoppedBySelf(), WAIT);
		}
		// Both failed rows are still pending with upDoing 0.
		assertEquals(2, db.findAll(Selector.from(LocalTrendsEntity.class).where("upDoing", "=", 0)).size());
	}

	/** A video row as EditVideoActivity stores it, its thumbnail already uploaded (and the video, when a key is given). */
	private static LocalTrendsEntity videoRow(String text, File clip, String videoKey) {
		// msg_type "1" with the thumbnail key set, the video key given as videoKey, and the local
		// clip path.
		LocalTrendsEntity e = localRow(text, "0", null);
		e.setMsg_type("1");
		e.setVideo_photo("thumb.jpg");
		e.setVoide_url(videoKey);
		e.setLocalVoide(clip.getPath());
		return e;
	}

	/** Nine photos chosen: a tap on the tenth photo's own box leaves it unchecked. */
	@Test
	public void tenthPhotoBoxStaysOff() throws Exception {
		MainActivity main = signUp("小红");
		File[] ten = new File[10];
		for (int i = 0; i < ten.length; i++) {
			// Ten pictures; picker cell 0 is the camera, so they sit at cells 1 to 10.
			ten[i] = picture("p" + i + ".jpg", Color.GREEN);
		}
		Gallery.images = ten;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		main.findViewById(R.id.main_post).performClick();
		AccountSteps.popup().findViewById(R.id.imgAtxt).performClick();
		GridView photos = host.waitFor(EditImgActivity.class, WAIT).findViewById(R.id.photoView);
		photos.getAdapter().getView(0, null, photos).performClick();
		GridView gallery = host.waitFor(ImageSelectActivty.class, WAIT).findViewById(R.id.imageSelectGridView);
		// Nine picks fill the limit before the tenth box is tapped.
		for (int i = 1; i <= 9; i++) {
			gallery.getAdapter().getView(i, null, gallery).findViewById(R.id.imageSelectImageView).performClick();
		}
		CheckBox tenth = gallery.getAdapter().getView(10, null, gallery).findViewById(R.id.imageSelectCheckBox);
		tenth.performClick();
		assertFalse(tenth.isChecked());
	}

	/** A photo kept in the app's files folder opens big; a photo already uploaded shows in the edit grid. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void keptAndUploadedPhotosShow() throws Exception {
		signUp("小红");
		Activity a = Robolectric.setupActivity(Activity.class);
		// The copy lives in the app's internal files folder, not the external folder picture
		// writes to.
		File kept = new File(Host.app().getFilesDir(), "kept.jpg");
		Files.copy(picture("kept.jpg", Color.GREEN).toPath(), kept.toPath());
		new PopWindowShowBigPic(a, a.getWindow().getDecorView(), new ArrayList<>(Arrays.asList(kept.getPath())), 0, false).show();
		host.until(() -> {
			ImageView big = AccountSteps.popup().findViewById(R.id.temp);
			return big != null && big.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 40;
		}, WAIT);
		List<String> key = new ArrayList<>();
		// Uploads with the login's token; the callback hands back the key the server stored the
		// file under.
		NetOperacationUtils.newUploadManager().put(kept, "kept.jpg", prefs().getRecord_uploadtoken(), (k, info, reply) -> key.add(k), null);
		host.until(() -> !key.isEmpty(), WAIT);
		// The server serves uploads under files/ plus the key; the grid loads that address.
		EditImageAdapter grid = new EditImageAdapter(a, new ArrayList<>(Arrays.asList(System.getProperty("doing.server") + "files/" + key.get(0), "add")),
				new Handler(a.getMainLooper()));
		ImageView cell = (ImageView) grid.getView(0, null, new GridView(a));
		host.until(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // Picasso hands on its results in batches, every 200 ms
			return cell.getDrawable() != null;
		}, WAIT);
	}

	/** A row of my records, or of another user's page, that showed a forwarded photo, rebound to a forwarded video: its thumbnail no longer opens the photo. */
	@Test
	public void recycledForwardRowDropsThePhotoTap() {
		Activity a = Robolectric.setupActivity(Activity.class);
		// Both adapters get the same two rows: a forward of a photo record, then a forward of a
		// video record.
		for (android.widget.BaseAdapter adapter : new android.widget.BaseAdapter[] { new RecordAdpter(a, forwardsOfPhotoAndVideo()),
				new com.renleren.doing.adapter.HeHomepageAdpter(a, forwardsOfPhotoAndVideo(), new com.renleren.doing.view.listview.XListView(a)) }) {
			ListView parent = new ListView(a);
			View row = adapter.getView(0, null, parent);
			ImageView thumbnail = row.findViewById(R.id.forwardImg);
			assertTrue(thumbnail.hasOnClickListeners());
			// Rebinding the same row view to the video forward must drop the photo tap from the
			// thumbnail.
			adapter.getView(1, row, parent);
			assertFalse(thumbnail.performClick());
			assertFalse(thumbnail.isClickable());
		}
	}

	/** The places search while the server is out of reach: the place popup stays open, with no places. */
	@Test
	public void placesWithoutServer() {
		Activity a = Robolectric.setupActivity(Activity.class);
		shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The place popup opens and its list's row count is taken before any location arrives.
		new PopWindowLocation(a, a.getWindow().getDecorView(), "我的位置").show();
		ListView near = AccountSteps.popup().findViewById(R.id.near_xlistView);
		int rows = near.getAdapter().getCount();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9058);
		fix.setLongitude(116.3974);
		String server = System.getProperty("doing.server");
		// The places search then goes to an unreachable port during the 2000 ms pump.
		System.setProperty("doing.server", "http://127.0.0.1:1/");
		try {
			shadowOf(lm).simulateLocation(fix);
			host.pump(2000);
		} finally {
			System.setProperty("doing.server", server);
		}
		// No places are added and the popup stays open.
		assertEquals(rows, near.getAdapter().getCount());
		assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
	}

	/** The place and big-picture popups, closed with the back key, show again. */
	@Test
	public void placeAndBigPicturePopupsShowAgainAfterBack() {
		Activity a = Robolectric.setupActivity(Activity.class);
		shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		PopWindowLocation place = new PopWindowLocation(a, a.getWindow().getDecorView(), "我的位置");
		PopWindowShowBigPic big = new PopWindowShowBigPic(a, a.getWindow().getDecorView(), new ArrayList<>(Arrays.asList("/a.jpg")), 0, false);
		for (Runnable show : new Runnable[] { place::show, big::show }) {
			show.run();
			View content = AccountSteps.popup();
			// Idling lets the popup attach before its content takes focus and gets the back key.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			content.requestFocus();
			// A back key down on the focused content must dismiss the popup.
			content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
			// The same popup object is shown again after the back key.
			show.run();
			assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
		}
	}

	/** A forward of a photo record and a forward of a video record, as the app reads them from Record-5's replies. */
	private static List<ResultTrendsEntity> forwardsOfPhotoAndVideo() {
		// wireUser's entry 1 serves as the session here.
		String[] a = DetailTest.wireUser("原作者"), b = DetailTest.wireUser("转发者");
		String photo = DetailTest.post(a, "照片");
		JSONObject v = data("data_key", "k" + System.nanoTime(), "content", StringUtils.encode64String("视频"), "visible_type", "0",
				"location", "", "msg_type", "1", "video_url", "v.mp4", "video_thumbnail", "t.jpg");
		v.put("photo_array", new JSONArray());
		String video = DetailTest.call("Record-1", a[1], v).getJSONObject("data").getString("record_id");
		List<ResultTrendsEntity> rows = new ArrayList<>();
		for (String id : new String[] { photo, video }) {
			JSONObject f = DetailTest.call("Record-5", b[1], data("forward_cid", id, "content", StringUtils.encode64String("转发"),
					"visible_type", "0", "msg_type", "0", "data_key", "k" + System.nanoTime()));
			// record_data of each Record-5 reply is read with the app's own JSON converter.
			rows.add(RecodeJson2EntityUtils.getTrendsEntity(f.getJSONObject("record_data")));
		}
		return rows;
	}

	/** Jobs 1 and 2: the picker killed while the camera is open keeps the picks and the photo; choosers that end with no result intent change nothing and close the place window. */
	@Test
	public void choosersWithoutResult() throws Exception {
		MainActivity main = signUp("小红");
		File g1 = picture("g1.jpg", Color.GREEN);
		Gallery.images = new File[] { g1 };
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		main.findViewById(R.id.main_post).performClick();
		AccountSteps.popup().findViewById(R.id.imgAtxt).performClick();
		EditImgActivity edit = host.waitFor(EditImgActivity.class, WAIT);
		GridView photos = edit.findViewById(R.id.photoView);
		photos.getAdapter().getView(0, null, photos).performClick();
		GridView gallery = host.waitFor(ImageSelectActivty.class, WAIT).findViewById(R.id.imageSelectGridView);
		// Picks g1 at cell 1, then cell 0 opens the camera.
		gallery.getAdapter().getView(1, null, gallery).findViewById(R.id.imageSelectImageView).performClick();
		gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.imageSelectImageView).performClick();
		Intent camera = host.asked(MediaStore.ACTION_IMAGE_CAPTURE, WAIT);
		File shot = AccountSteps.photo(camera, Color.RED);
		// the system kills the picker while the camera app is open, and makes it anew for the photo
		// from its saved state and the intent EditImgActivity sent
		org.robolectric.android.controller.ActivityController<? extends Activity> killed = host.activities.remove(host.activities.size() - 1);
		Bundle state = new Bundle();
		killed.pause().stop().saveInstanceState(state).destroy();
		// The new picker is built from a copy of the old intent, its selectedPaths holding only
		// the add entry.
		Intent again = new Intent(killed.get().getIntent()).putExtra("selectedPaths", new ArrayList<>(Arrays.asList("add")));
		host.activities.add(Robolectric.buildActivity(ImageSelectActivty.class, again).setup(state));
		Activity picker = host.current();
		// Taken off the host's pending intents so the camera result goes only to the new picker,
		// by hand.
		host.outside.remove(camera);
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		// The new picker's result goes on to the editor, as the system would deliver it.
		shadowOf(edit).receiveResult(again, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		host.step();
		// The saved pick g1 and the camera shot both reach the grid.
		assertEquals(Arrays.asList(g1.getPath(), shot.getPath(), "add"), items(photos));
		// a chooser that ends with no result intent; handed on here too, as the host keeps a crash on hand-on to itself
		java.util.function.BiConsumer<Activity, Activity> noResult = (from, chooser) -> {
			chooser.setResult(Activity.RESULT_CANCELED, null);
			chooser.finish();
			shadowOf(from).receiveResult(chooser.getIntent(), Activity.RESULT_CANCELED, null);
			host.step();
		};
		// Cell 2 is the add cell after g1 and the shot.
		photos.getAdapter().getView(2, null, photos).performClick();
		noResult.accept(edit, host.waitFor(ImageSelectActivty.class, WAIT));
		assertEquals(Arrays.asList(g1.getPath(), shot.getPath(), "add"), items(photos));
		String visible = ((TextView) edit.findViewById(R.id.visibleTxt)).getText().toString();
		edit.findViewById(R.id.choiceVisible).performClick();
		noResult.accept(edit, host.waitFor(VisibleActivity.class, WAIT));
		assertEquals(visible, ((TextView) edit.findViewById(R.id.visibleTxt)).getText().toString());
		edit.findViewById(R.id.choiceLBS).performClick();
		AccountSteps.popup().findViewById(R.id.edit_location).performClick();
		// Ending the typed-place input with no result closes the place window and leaves the
		// editor on top.
		noResult.accept(edit, host.waitFor(UniversalInputActivity.class, WAIT));
		assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
		assertEquals(edit, host.current());
		edit.finish();
		host.waitFor(MainActivity.class, WAIT);
		main.findViewById(R.id.main_post).performClick();
		AccountSteps.popup().findViewById(R.id.video).performClick();
		Intent video = host.asked(MediaStore.ACTION_VIDEO_CAPTURE, WAIT);
		String path = ((Uri) video.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// A one-byte clip with size, duration and a frame is enough for the video editor to open.
		Files.write(new File(path).toPath(), new byte[] { 1 });
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		host.answer(video, Activity.RESULT_OK, null);
		EditVideoActivity clip = host.waitFor(EditVideoActivity.class, WAIT);
		clip.findViewById(R.id.visibleTxt).performClick();
		noResult.accept(clip, host.waitFor(VisibleActivity.class, WAIT));
		// The video editor's visibility label matches the image editor's and stays unchanged
		// without a result.
		assertEquals(visible, ((TextView) clip.findViewById(R.id.visibleTxt)).getText().toString());
		clip.findViewById(R.id.lbs).performClick();
		AccountSteps.popup().findViewById(R.id.edit_location).performClick();
		noResult.accept(clip, host.waitFor(UniversalInputActivity.class, WAIT));
		assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
		assertEquals(clip, host.current());
	}

	/** Job 4: a pull whose sync callback can't be sent, or whose sync can't reach the server, ends its refresh; the next pull brings the rest. */
	@Test
	public void recordsPullWithoutServer() throws Exception {
		String[] me = phoneUser("小红");
		// Only r0 exists before login, so the login sync stores one row.
		post(me[0], "r0", "0");
		AccountSteps.login(host, me[2], "secret1");
		DbUtils db = DbUtils.create(Host.app());
		host.until(() -> count(db) == 1, WAIT);
		// Eleven more on the server make twelve: one batch of ten for the first pull and one
		// record left after it.
		for (int i = 1; i <= 11; i++) {
			post(me[0], "r" + i, "0");
		}
		MainActivity main = (MainActivity) host.current();
		main.findViewById(R.id.tab_me).performClick();
		main.getLocalActivityManager().getActivity("tab4").findViewById(R.id.userRecord).performClick();
		ListView list = host.waitFor(RecordActivity.class, WAIT).findViewById(R.id.list_record);
		// Item 0 is the pull header; the first child of its first child shows the refresh state.
		ViewGroup header = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		java.util.function.Supplier<String> state = () -> ((TextView) header.getChildAt(0)).getText().toString();
		String server = System.getProperty("doing.server");
		try {
			// the first batch comes, then the server can no longer be reached: for the callback, then for the sync
			pull(list);
			System.setProperty("doing.server", "http://127.0.0.1:1/");
			assertEquals("正在刷新...", state.get());
			// The header goes back to its pull text once the refresh ends, even though the
			// callback failed.
			host.until(() -> "下拉刷新".equals(state.get()), WAIT);
			// 1 from login plus the batch of 10.
			assertEquals(11, count(db));
			// This pull's sync cannot reach the server at all, and its refresh still ends.
			pull(list);
			assertEquals("正在刷新...", state.get());
			host.until(() -> "下拉刷新".equals(state.get()), WAIT);
		} finally {
			System.setProperty("doing.server", server);
		}
		// With the server back, the next pull brings the last record, for 12 shown.
		pull(list);
		host.until(() -> shown(list).size() == 12, WAIT);
	}
}
