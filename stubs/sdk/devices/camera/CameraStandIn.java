/*
 * Stands in for the phone's camera, a device that a test run and the JVM lack: it holds what is in
 * front of the lens (setScene) and hands it out as preview frames, one per request, the way a
 * camera preview delivers them to a scanner. With nothing in front of the lens there is no frame.
 */
package devices.camera;

import android.graphics.Bitmap;

public class CameraStandIn {
	private static Bitmap scene;

	/** Puts a picture in front of the lens; null takes it away. */
	public static synchronized void setScene(Bitmap picture) {
		scene = picture;
	}

	/** The next preview frame, a copy of what the lens sees, or null. */
	public static synchronized Bitmap nextFrame() {
		return scene == null ? null : scene.copy(Bitmap.Config.ARGB_8888, false);
	}
}
