/*
 * Tests of publishing a post from PublishPostActivity. They cover input checks, picking a gallery
 * or camera picture, a notification after sending, and downscaling of the uploaded image. The
 * tests answer the screen's activity-for-result requests themselves and register content-resolver
 * cursors, so each picture uri resolves to a real file path. Each test then checks the toasts,
 * whether the screen finishes, the notification title, and what the portal received.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityPublishTest extends CommunityTestBase {

	/** Picks the gallery picture uri from the popup, as the gallery would answer. */
	private void pick(PublishPostActivity publish, Uri uri) {
		// The picture button opens a popup window whose choice_photo item starts the gallery for a
		// result, which receiveResult answers with the uri as its data.
		click(publish, R.id.imgBtn);
		shadowOf((Application) app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.choice_photo).performClick();
		Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** A gallery picture that the content resolver finds as a local file. */
	private Uri galleryPicture() throws Exception {
		File file = File.createTempFile("gallery", ".png");
		file.deleteOnExit();
		// A real PNG is copied in so the screen can actually open and decode the file.
		Files.copy(Paths.get("stubs/portal/placeholder.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return galleryPicture(file);
	}

	/** A gallery picture that the content resolver finds as the local file given. */
	private Uri galleryPicture(File file) {
		Uri picture = Uri.parse("content://gallery.example/images/1");
		// Whatever projection the screen queries, the cursor has a first row and returns the file
		// path for any column; close does nothing so the cursor can be read after the screen
		// closes it.
		shadowOf(app().getContentResolver()).setCursor(picture, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return file.getPath();
			}

			@Override
			public void close() {
			}
		});
		return picture;
	}

	/** The publish screen opened from the community tab, with a title and a content that pass its checks. */
	private PublishPostActivity filledIn() {
		MainContainerActivity main = start(MainContainerActivity.class);
		// The publish screen is reached from the main screen's write button; started(main) returns
		// the intent that the button started.
		click(main, R.id.wirte_post_btn);
		PublishPostActivity publish = start(started(main));
		type(publish, R.id.publish_post_title, "停电通知");
		type(publish, R.id.publish_post_content, "明天上午九点到十一点小区停电检修。");
		return publish;
	}

	/** The title of the first notification shown. */
	private String sentNotification() {
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification sent = shadowOf(notifications).getAllNotifications().get(0);
		return shadowOf(sent).getContentTitle().toString();
	}

	@Test
	public void publishesAPostWithAGalleryPicture() throws Exception {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		click(main, R.id.wirte_post_btn);
		PublishPostActivity publish = start(started(main));
		click(publish, R.id.publish);
		// Checks run in order: empty title first, then content shorter than 10 characters (太短了 has
		// 3), then the picture.
		assertEquals("标题不能为空", toast());
		type(publish, R.id.publish_post_title, "小区有线电视检修");
		type(publish, R.id.publish_post_content, "太短了");
		click(publish, R.id.publish);
		assertEquals("内容最少10个字符", toast());
		type(publish, R.id.publish_post_content, "本周六上午小区线路检修，请大家提前安排。");

		// No cursor is registered for this uri, so it cannot be resolved to a local file and is
		// refused.
		pick(publish, Uri.parse("content://cloud.example/photo/9"));
		assertEquals("请选择本地资源!", toast());
		click(publish, R.id.publish);
		// The refused pick left no picture, so publishing is refused again.
		assertEquals("至少选择一张图片", toast());
		pick(publish, galleryPicture());
		click(publish, R.id.publish);

		assertTrue(publish.isFinishing());
		assertEquals("发帖成功", toast());
		// Success closes the screen, shows a toast and posts a notification titled 发送成功.
		assertEquals("发送成功", sentNotification());

		// Pulling the community tab's scroll view reloads it; the new post leads the hot section,
		// and its picture must load.
		pullDown(main.findViewById(R.id.pull_refresh_scrollview));
		LinearLayout posts = (LinearLayout) main.findViewById(R.id.hot_content);
		assertTrue(texts(row(posts, 0)).contains("小区有线电视检修"));
		waitForImage((ImageView) row(posts, 0).findViewById(R.id.imageView));
	}

	@Test
	public void aPostIsStillNotifiedAfterAVisitToTheExchangeCodes() throws Exception {
		loggedIn("13800000001");
		MainContainerActivity main = start(MainContainerActivity.class);
		// ExchangeActivity runs through its whole lifecycle first; the notification must still
		// appear afterwards.
		Robolectric.buildActivity(ExchangeActivity.class).setup().pause().stop().destroy();
		click(main, R.id.wirte_post_btn);
		PublishPostActivity publish = start(started(main));
		type(publish, R.id.publish_post_title, "停电通知");
		type(publish, R.id.publish_post_content, "明天上午九点到十一点小区停电检修。");
		pick(publish, galleryPicture());
		click(publish, R.id.publish);
		assertEquals("发送成功", sentNotification());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedIsKept() throws Exception {
		loggedIn("13800000001");
		ActivityController<PublishPostActivity> controller = Robolectric.buildActivity(PublishPostActivity.class).setup();
		click(controller.get(), R.id.imgBtn);
		shadowOf((Application) app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// The camera writes to the EXTRA_OUTPUT uri, so the test resolves it to a file path
		// (column 1) and writes the photo there itself.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (Cursor row = app().getContentResolver().query(photo, null, null, null, null)) {
			row.moveToFirst();
			File file = new File(row.getString(1));
			// The parent directory may not exist yet, and Files.copy without REPLACE_EXISTING
			// fails if the file is already there.
			file.getParentFile().mkdirs();
			Files.copy(Paths.get("stubs/portal/placeholder.png"), file.toPath());
		}
		// The screen is recreated before the camera answers, so the new instance must still know
		// where the photo went.
		controller.recreate();
		// The answer carries no data, as the photo is already at EXTRA_OUTPUT; the picture grid
		// must become visible.
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.girdView).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureThatCannotBeReadIsNotSent() throws Exception {
		loggedIn("13800000001");
		PublishPostActivity publish = filledIn();
		// The file lies in a new empty directory and is never written, so its path exists in the
		// cursor but not on disk.
		pick(publish, galleryPicture(new File(Files.createTempDirectory("gallery").toFile(), "deleted.png")));
		click(publish, R.id.publish);
		assertEquals("请选择本地资源!", toast());
		assertFalse(publish.isFinishing());
	}

	@Test
	public void aLargeSquarePhotoIsSentDownscaled() throws Exception {
		loggedIn("13800000001");
		PublishPostActivity publish = filledIn();
		File square = File.createTempFile("square", ".png");
		square.deleteOnExit();
		// A blank 2000 by 2000 PNG.
		ImageIO.write(new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB), "png", square);
		pick(publish, galleryPicture(square));
		click(publish, R.id.publish);
		// The uploaded image is 500 wide, a quarter of the picked one.
		assertEquals(500, ImageIO.read(new ByteArrayInputStream(portal.pictures.upload("1000"))).getWidth());
	}
}
