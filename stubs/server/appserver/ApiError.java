package appserver;

/** A refused request: answered as {"status":0,"code":code,"msg":message}. */
public class ApiError extends Exception {
	public final int code;

	public ApiError(String message) {
		this(0, message);
	}

	public ApiError(int code, String message) {
		super(message);
		this.code = code;
	}
}
