package android.graphics;

/**
 * Stand-in for the transfer mode that left the SDK: a plain Xfermode with the constructor and Mode
 * that BitmapUtil calls; drawing with it draws as with no transfer mode.
 */
public class AvoidXfermode extends Xfermode {
	public enum Mode {
		AVOID, TARGET
	}

	/**
	 * Ignores all three arguments, unlike the platform's AvoidXfermode, which draws only near
	 * opColor or only away from it.
	 */
	public AvoidXfermode(int opColor, int tolerance, Mode mode) {
	}
}
