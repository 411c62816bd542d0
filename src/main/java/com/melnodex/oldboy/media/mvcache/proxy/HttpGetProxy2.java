/*
 * Relays one media player request through a local proxy. It reads the player's request bytes until
 * a parser yields a response, streams a cached file to the player socket from a byte offset, and
 * opens a connection to the remote server or a configured agent to forward the request. The
 * constructor fixes the player socket and remote address that every later write and connect uses.
 */
package com.melnodex.oldboy.media.mvcache.proxy;

import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.media.mvcache.MVCacheMgrImpl;
import com.melnodex.oldboy.media.mvcache.proxy.http.ProxyResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 代理单个播放请求：读取请求、发送本地缓存数据、连接远端服务器
 */
public class HttpGetProxy2 {
	public static final String TAG = "HttpGetProxy";

	private Socket socket = null;

	private String requestPrefix = null;// 我们放在GET后面的地址
	private SocketAddress remoteAddress;

	public HttpGetProxy2(Socket socket, SocketAddress remoteAddress) {
		this.socket = socket;
		this.remoteAddress = remoteAddress;

		if (remoteAddress != null) {
			InetSocketAddress remoteAddress2 = (InetSocketAddress) remoteAddress;
			requestPrefix = String.format("GET http://%s:%d",
					remoteAddress2.getHostName(), remoteAddress2.getPort());
		}
	}

	public ProxyResponse readRequest(Socket client,
			RequestParser requestParser) throws IOException {
		ProxyResponse result = null;

		// Each read of up to 1024 bytes is handed to the parser on its own, with its length, so a
		// request split across reads is seen one chunk at a time.
		byte request[] = new byte[1024];
		for (;;) {
			int length = client.getInputStream().read(request);
			// At end of stream the last parser result, which was null, is returned.
			if (length == -1)
				break;
			result = requestParser.parseResponse(request, length);
			if (result != null) {
				// The body goes to the player socket held in the field, not to client; a failed
				// write is only printed, and the result is still returned.
				if (result.body != null) {
					try {
						writeAll(result.body);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			}
		}
		return result;
	}

	public int sendPrebuffer(File file, long range) throws Exception {
		AppLog.d(TAG, "sendPrebufferToMP, rangge:" + range);
		byte[] buffer;
		int length;
		int count = 0;
		try {
			buffer = new byte[1024];
		} catch (Exception e) {
			return 0;
		}
		if (file == null) {
			return 0;
		}
		if (!file.exists()) {
			return 0;
		}
		if (range > file.length()) {
			return 0;
		}

		// Files under 102400 bytes, or with an offset past their end, send nothing and return 0.
		if (file.length() < 102400L)
			return 0;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.d(TAG, "sendPrebufferToMP exception");
			throw e;
		}
		try {
			if (range > 0)
				fis.skip(range);
			while ((length = fis.read(buffer)) != -1) {
				socket.getOutputStream().write(buffer, 0, length);
				// The count covers bytes from the offset to the end: a 300000-byte file with range
				// 100000 gives 200000.
				count += length;
			}
			socket.getOutputStream().flush();

		} catch (Exception e) {
			e.printStackTrace();
			AppLog.d(TAG, "sendPrebufferToMP exception");
			throw e;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return count;
	}

	// 直接从文件发送数据。
	public int sendPrebufferFromPath(String path, long range) {
		if (path == null)
			return 0;
		byte[] buffer;
		int count = 0;
		try {
			buffer = new byte[1024];
		} catch (Exception e) {
			return 0;
		}
		File file = new File(path);
		if (!file.exists())
			return 0;

		if (range > file.length())
			return 0;

		if (file.length() < 102400L)
			return 0;

		// Any failure while opening, skipping or writing ends the copy without throwing, and the
		// bytes counted so far are returned.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			if (range > 0)
				fis.skip(range);

			int length;
			while ((length = fis.read(buffer)) != -1) {
				socket.getOutputStream().write(buffer, 0, length);
				count += length;
			}
			socket.getOutputStream().flush();

		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return count;
	}

	public void writeAll(byte all[]) throws IOException {
		if (all.length == 0) {
			return;
		}

		socket.getOutputStream().write(all);
		socket.getOutputStream().flush();
	}

	public void writeRange(byte buffer[], int length) throws IOException {
		socket.getOutputStream().write(buffer, 0, length);
		socket.getOutputStream().flush();
	}

	public Socket connectToServer(String request) throws IOException {
		Socket server = new Socket();
		if (MVCacheMgrImpl.useWoProxy) {
			server.connect(new InetSocketAddress(MVCacheMgrImpl.agentIp,
					MVCacheMgrImpl.agentPort));
			request = request.replaceFirst("GET ", requestPrefix);
		} else {
			server.connect(remoteAddress);
		}
		server.getOutputStream().write(request.getBytes());
		server.getOutputStream().flush();
		return server;
	}

}
