package com.raldero.guardwatcherguardian.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.standin.ContentApi;
import com.raldero.guardwatcherguardian.util.DownLoadThread;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;

/**
 * The viewers and the saved list against the server stand-in: what an observer sent is
 * shown, played or listed, as the push path (GuardianManager.onStartViewer) or the saved list opens it.
 */
public class ViewersTest extends AppTest {

	static final String KID = "kid@example.com";
	ContentApi contents;
	Application app;

	/** A signed-in guardian watching KID, who is a member with his own token. */
	@Before
	public void guardianWithObserver() {
		member(KID, null, null);
		member("guardian@example.com", null, null);
		guardianPrefs().edit().putString("account_email", "guardian@example.com").putString("access_token", "token-guardian@example.com")
				.putString("observer_list", KID + ",01055556666,Kid;").putString("request_to_observer", KID).commit();
		GuardWatcherUtil.initObserverArrlist();
		GuardWatcherUtil.makeObserverList(context);
		GuardWatcherUtil.setIsMain_clicked(false);
		contents = server.content;
		app = (Application) context;
	}

	private <T extends android.app.Activity> T next(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void photoFromTheSavedListIsShownAndDownloaded() throws Exception {
		byte[] image = java.util.Base64.getDecoder().decode( // 1x1 image
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
		ContentApi.Record picture = contents.add(KID, "PICTURES", image, "37.5665", "126.978", "Seoul City Hall");
		Intent list = new Intent(context, PhotoViewer.class).putExtra("content_id", "" + picture.id)
				.putExtra("observer_list", KID).putExtra("start_type", "list_picture").putExtra("event", 64);
		PhotoViewer photo = Robolectric.buildActivity(PhotoViewer.class, list).setup().get();

		PhotoImageTouchView view = (PhotoImageTouchView) photo.findViewById(R.id.photoview);
		waitUntil(() -> view.getDrawable() instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap() != null);
		waitUntil(() -> "Seoul City Hall".equals(((TextView) photo.findViewById(R.id.textAddress)).getText().toString()));

		shadowOf(photo).clickMenuItem(R.id.view_download);
		File saved = new File(Environment.getExternalStorageDirectory(), "GuardWatcher/downloads/pictures/download/" + picture.fileName);
		waitUntil(() -> saved.length() == image.length);
		assertArrayEquals(image, Files.readAllBytes(saved.toPath()));

		photo.findViewById(R.id.service_stop).performClick(); // the user's stop (99) closes the viewer
		answer(android.app.AlertDialog.BUTTON_POSITIVE);
		waitUntil(photo::isFinishing);
	}

	@Test
	public void livePhotoIsDownloaded() throws Exception {
		ContentApi.Record picture = contents.add(KID, "PICTURES", new byte[] { 1, 2, 3 }, "37.5", "127.0", "");
		PhotoViewer photo = openLivePhoto();
		waitUntil(() -> photo.pictureUrl != null); // no content id: the download names the picture by its path
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		shadowOf(photo).clickMenuItem(R.id.view_download);
		File saved = new File(Environment.getExternalStorageDirectory(), "GuardWatcher/downloads/pictures/download/" + picture.fileName);
		waitUntil(() -> saved.length() == 3);
		assertArrayEquals(picture.file, Files.readAllBytes(saved.toPath()));

		Thread download = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof DownLoadThread && !running.contains(t)).findFirst().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		download.join(5000);
		assertFalse(download.isAlive()); // the download's thread ends
	}

	@Test
	public void aDownloadTheServerRefusesSavesNoFile() {
		ContentApi.Record picture = contents.add(KID, "PICTURES", new byte[] { 1, 2, 3 }, "37.5", "127.0", "");
		PhotoViewer photo = openLivePhoto();
		waitUntil(() -> photo.pictureUrl != null);
		contents.records.remove(picture); // gone from the server before the download
		shadowOf(photo).clickMenuItem(R.id.view_download);

		waitForToast(context.getString(R.string.io_exception));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "GuardWatcher/downloads/pictures/download/" + picture.fileName).exists());
	}

	@Test
	public void savedVideoAndVoicePreparedFromTheSavedListOpenTheirFiles() {
		ContentApi.Record video = contents.add(KID, "VIDEO", new byte[] { 9, 9 }, "37.51", "127.01", "Gangnam");
		ContentApi.Record voice = contents.add(KID, "VOICE", new byte[] { 1, 2, 3 }, "37.5", "127.0", "");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + voice.path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent prepare = new Intent(context, ViewerPrepare.class).putExtra("call_type", "savelist_call").putExtra("observer_list", KID);

		Robolectric.buildActivity(ViewerPrepare.class, new Intent(prepare).putExtra("Content_type", "video")
				.putExtra("content_id", "" + video.id)).setup();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		VideoViewer viewer = next(VideoViewer.class);
		assertEquals(server.base() + video.path, shadowOf(viewer.mVideoView).getVideoURIString());

		Robolectric.buildActivity(ViewerPrepare.class, new Intent(prepare).putExtra("Content_type", "audio")
				.putExtra("content_id", "" + voice.id)).setup();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(server.base() + voice.path, next(AudioViewer.class).getIntent().getStringExtra("filepath"));
	}

	/** The live photo viewer (54) for KID's newest picture. */
	private PhotoViewer openLivePhoto() {
		Intent live = new Intent(context, PhotoViewer.class).putExtra("observer_list", KID).putExtra("event", 54);
		return Robolectric.buildActivity(PhotoViewer.class, live).setup().get();
	}

	@Test
	public void pushedLocationIsMarkedOnTheMap() throws Exception {
		postLocation("token-" + KID, "37.50", "127.00", "first");
		postLocation("token-" + KID, "37.5665", "126.978", "Seoul City Hall");
		GuardianManager.getInstance(context).onStartViewer(context, "location-list", KID, "push_call");
		MapViewer map = next(MapViewer.class);

		List<Marker> markers = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.audioMapView))
				.getMap().getMarkers();
		waitUntil(() -> markers.size() == 1 && markers.get(0).getPosition().latitude == 37.5665);
		assertEquals("Seoul City Hall", ((TextView) map.findViewById(R.id.textAddress)).getText().toString());
	}

	@Test
	public void pushedVoiceIsPlayedFromItsFile() {
		ContentApi.Record voice = contents.add(KID, "VOICE", new byte[] { 1, 2, 3 }, "37.5", "127.0", "");
		String url = server.base() + voice.path;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		GuardianManager.getInstance(context).onStartViewer(context, "audio-list", KID, "push_call");
		next(ViewerPrepare.class); // asks for the observer's voice (56)

		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		AudioViewer audio = next(AudioViewer.class);
		assertEquals(url, audio.getIntent().getStringExtra("filepath"));
		waitUntil(() -> audio.mMediaPlayer != null && audio.mMediaPlayer.isPlaying()); // only url has media info
	}

	@Test
	public void videoWithNoRequestedObserverGoesBackToTheStart() {
		guardianPrefs().edit().putString("request_to_observer", "").commit(); // as after the last observer is deleted
		GuardWatcherUtil.initObserverArrlist();
		Intent file = new Intent(context, VideoViewer.class).putExtra("observer_list", KID).putExtra("start_type", "video_file")
				.putExtra("cameratype", "rear").putExtra("filepath", server.base() + "/none.mp4");
		Robolectric.buildActivity(VideoViewer.class, file).setup().pause().stop().destroy(); // the task is cleared
		assertEquals("com.raldero.guardwatcherguardian.guardian.IntroActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the saved list of KID, as the observers list does, and waits for its page. */
	private SaveListViewer openSavedList(int rows) {
		GuardianManager.getInstance(context).setObserver_list(KID);
		SaveListViewer list = Robolectric.buildActivity(SaveListViewer.class).setup().get();
		ListView rowsView = (ListView) list.findViewById(R.id.savelist_listview);
		waitUntil(() -> rowsView.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void videoOfTheSavedListIsPlayedFromItsFile() {
		ContentApi.Record video = contents.add(KID, "VIDEO", new byte[] { 9, 9 }, "37.51", "127.01", "Gangnam");
		SaveListViewer list = openSavedList(1);
		ListView rows = (ListView) list.findViewById(R.id.savelist_listview);
		rows.performItemClick(rows.getChildAt(0), 0, 0); // event 66 with the list_* keys

		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		VideoViewer viewer = next(VideoViewer.class);
		assertEquals("37.51", viewer.getIntent().getStringExtra("latitude"));
		assertEquals("video_file", viewer.getIntent().getStringExtra("start_type"));
		assertEquals(server.base() + video.path, shadowOf(viewer.mVideoView).getVideoURIString());

		viewer.findViewById(R.id.service_stop).performClick(); // the user's stop (99) closes the viewer
		answer(android.app.AlertDialog.BUTTON_POSITIVE);
		waitUntil(viewer::isFinishing);
	}

	@Test
	public void savedListPagesKeepsAndDeletes() {
		for (int i = 0; i < 12; i++)
			contents.add(KID, i == 11 ? "PICTURES" : "LOCATION", i == 11 ? new byte[] { 1 } : null, "37." + i, "127.0", "place " + i);
		SaveListViewer list = openSavedList(10);
		String pages = context.getString(R.string.pageInfo);
		assertEquals(String.format(pages, 1, 2), ((TextView) list.findViewById(R.id.pageinfo)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.savelist_listview);
		SaveListViewerCustomListAdapter adapter = (SaveListViewerCustomListAdapter) rows.getAdapter();

		adapter.requestStore(0); // 132: the newest, the picture, is kept; the page comes again
		waitUntil(() -> "1".equals(((SaveListData) adapter.getItem(0)).keep));
		assertEquals("1", contents.records.get(11).keep);
		adapter.requestDelete(1); // 133
		waitUntil(() -> contents.records.size() == 11 && adapter.getCount() == 10);

		list.findViewById(R.id.buttonNextPage).performClick();
		waitUntil(() -> adapter.getCount() == 1);
		assertEquals(String.format(pages, 2, 2), ((TextView) list.findViewById(R.id.pageinfo)).getText().toString());
	}

	@Test
	public void emptySavedListSaysSoAndCloses() {
		GuardianManager.getInstance(context).setObserver_list(KID);
		SaveListViewer list = Robolectric.buildActivity(SaveListViewer.class).setup().get();
		waitUntil(list::isFinishing); // 0803
		assertEquals(context.getString(R.string.noti_data_does_not_exist), ShadowToast.getTextOfLatestToast());
	}
}
