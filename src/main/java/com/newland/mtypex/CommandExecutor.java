package com.newland.mtypex;

import android.util.Log;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

import java.util.concurrent.TimeUnit;

/**
 * Runs a module's commands on its device service, blocking or with a listener
 */
public class CommandExecutor {
	private static final long DEFAULT_TIMEOUT_SECONDS = 5;
	protected final DeviceService deviceService;

	protected CommandExecutor(DeviceService deviceService) {
		this.deviceService = deviceService;
	}

	public <T extends Response> T execute(Command<T> cmd) {
		return execute(cmd, DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	public <T extends Response> T execute(Command<T> cmd, long timeout, TimeUnit unit) {
		return deviceService.call(cmd, timeout, unit, null);
	}

	public <T extends Response> T executeWithTimeout(Command<T> cmd, int timeout, TimeUnit unit) {
		return execute(cmd, timeout, unit);
	}

	/**
	 * Runs the command on its own thread; every answer, intermediate and final, goes through handler, which turns
	 * it into an event for listener. When the command fails the listener gets a null event.
	 */
	public <T extends Response, E> void executeWithListener(final Command<T> cmd, final int timeout,
			final TimeUnit unit, final DeviceEventListener<E> listener, final ResponseHandler<T> handler) {
		final ResultController<T> controller = new ResultController<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public void next(ResponseCause<?> cause) {
				final E event = (E) cause.getCause();
				if (listener.getUIHandler() == null) {
					listener.onEvent(event, null);
				} else {
					listener.getUIHandler().post(new Runnable() {
						public void run() {
							listener.onEvent(event, listener.getUIHandler());
						}
					});
				}
			}
		};
		new Thread("CommandExecutor") {
			@Override
			public void run() {
				T last;
				try {
					last = deviceService.call(cmd, timeout, unit, new DeviceService.ResultListener<T>() {
						public void onResult(T result) {
							handler.onResponse(result, controller);
						}
					});
				} catch (RuntimeException e) {
					Log.e("CommandExecutor", "command failed", e);
					controller.next(new ResponseCause<E>());
					return;
				}
				handler.onResponse(last, controller);
			}
		}.start();
	}

	/** turns one answer into the cause handed to the controller */
	public interface ResponseHandler<T> {
		void onResponse(T r, ResultController<T> controller);
	}

	/** passes a handled answer on to the listener */
	public interface ResultController<T> {
		void next(ResponseCause<?> cause);
	}

	public static class ResponseCause<T> {
		private T cause;

		public void setCause(T cause) {
			this.cause = cause;
		}

		public T getCause() {
			return cause;
		}
	}
}
