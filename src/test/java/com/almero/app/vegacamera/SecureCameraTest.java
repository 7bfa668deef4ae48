/*
 * Checks the camera started by the secure action while the keyguard reports locked. Its window
 * must carry the show-when-locked flag, and its thumbnail must start as the lock placeholder and
 * change once a shot is stored. A tap on the thumbnail must ask to review exactly the gallery row
 * that shot inserted, and a screen-off broadcast must make the activity finish.
 */
package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.almero.app.vegacamera.ui.RotateImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The camera started on a locked phone: over the lock screen, it shows only its own shots, and
 * the screen going off ends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class SecureCameraTest {

	@Test
	public void overTheLockScreenItReviewsOnlyItsOwnShotAndScreenOffEndsIt() throws Exception {
		// The keyguard is set locked before launch, so the activity sees a locked phone from its
		// first lifecycle step.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
		ActivityController<SecureCamera> controller = PhoneHost.Launch(SecureCamera.class,
				new Intent("almero.vegacamera.action.CAMERA_SECURE"));
		SecureCamera camera = controller.get();
		assertTrue((camera.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.thumbnail_lock_g).getVisibility());
		RotateImageView thumbnail = camera.findViewById(R.id.thumbnail_view);
		assertEquals(R.drawable.camera_photo_preview_lock_default,
				shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

		// One shot into a fresh empty folder; afterwards the thumbnail's drawable no longer comes
		// from the lock resource, so it shows that picture.
		ModesCaptureTest.Shoot(camera, ModeScreensTest.EmptyFolder(), 1);
		assertNotEquals(R.drawable.camera_photo_preview_lock_default,
				shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		ModesCaptureTest.TapOn(camera, thumbnail);
		Intent review = shadowOf(camera).getNextStartedActivity();
		assertEquals("com.android.camera.action.REVIEW", review.getAction());
		// The review must point at the first row the fake media provider recorded, which is the
		// shot just taken, not some other gallery item.
		assertEquals(PhoneHost.MediaProvider.sInserted.get(0), review.getData());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling lets the receiver run on the main looper before isFinishing is read.
		PhoneHost.Idle();
		assertTrue(camera.isFinishing());
		controller.pause().stop().destroy();
	}
}
