package com.melnodex.oldboy.media.mvcache.proxy;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.media.mvcache.file.CacheFileOps;
import com.melnodex.oldboy.media.mvcache.proxy.http.ProxyResponse;
import com.melnodex.oldboy.media.mvcache.proxy.http.RequestInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

/**
 * Fields written by rewriteUrl and setBean on the caller's thread are read by handleRequest on the
 * accept thread.
 */
public class HttpGetProxy {

    public static final String TAG = "HttpGetProxy";
    /**
     * Host taken from the URL in rewriteUrl; handed with remotePort to each RequestParser.
     */
    private String remoteHost;

    private String localHost;

    private String originalUrl;
    private String proxyUrl;
    /**
     * remotePort stays -1 when the URL names no port, in which case remoteAddress uses port 80;
     * localPort is the port the listener was bound to.
     */
    private int localPort, remotePort = -1;

    /**
     * Endpoint every upstream connection is opened to, passed to each HttpGetProxy2 helper.
     */
    private SocketAddress remoteAddress;

    /**
     * Local listening socket; release sets it to null, which the accept loop reads as the signal
     * to stop.
     */
    private ServerSocket serverSocket = null;

    /**
     * Reply header data of the current exchange, reset at the start of each handleRequest; its
     * position advances as body bytes are relayed.
     */
    private ProxyResponse proxyResponse = null;
    private boolean running = false;
    /**
     * The single exchange being served; accepting a new socket closes the previous one's sockets
     * first.
     */
    private ProxyConnection connection = null;

    private CacheFileOps cacheListener;

    /**
     * accept blocks until the player connects, and handleRequest runs to completion before the
     * next accept, so at most one exchange is active. Closing the listener in release makes accept
     * throw, which leaves the loop after the current sockets are closed.
     */
    private void acceptConnections() {
        while (true) {
            if (serverSocket == null) {
                if (connection != null) {
                    connection.closeSockets();
                    connection = null;
                }
                break;
            }
            try {
                Socket socket = serverSocket.accept();
                if (connection != null) {
                    connection.closeSockets();
                }

                AppLog.d(TAG, "......started...........");
                connection = new ProxyConnection(socket);
                connection.handleRequest();

            } catch (IOException e) {
                if (connection != null) {
                    connection.closeSockets();
                    connection = null;
                }
                break;
            }
        }
    }

    /**
     * Pairs the player's socket with one upstream socket. Its serverSocket field shadows the outer
     * listener, so inside this class that name means the connection to the remote host.
     */
    private class ProxyConnection {

        private Socket clientSocket = null;
        private Socket serverSocket = null;

        public ProxyConnection(Socket clientSocket) {
            this.clientSocket = clientSocket;
        }


        /**
         * Nulls each socket after closing it, so a second call does nothing; errors from close are
         * ignored.
         */
        public void closeSockets() {
            try {
                if (clientSocket != null) {
                    clientSocket.close();
                    clientSocket = null;
                }

                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                }

            } catch (Exception e) {

            }
        }


        /**
         * Reads the player's request header, answers any HEAD requests, then relays the GET reply
         * to the player while passing each chunk to the cache, and finally marks the cache
         * finished or unfinished. Every failure ends in saveUnfinishedCache and closing both
         * sockets.
         */
        public void handleRequest() {
            // Buffer for the player's request; a header longer than 1024 bytes arrives over
            // several reads and is joined by the parser.
            byte[] bytes = new byte[1024];
            // 服务器返回数据的缓冲区
            byte[] responseBytes = new byte[8192];
            int bytesRead, this_bytesRead;
            long totalByteRead = 0;
            int totalReadTime = 0;
            RequestInfo request = null;
            proxyResponse = null;
            try {
                AppLog.d(TAG, "\r\n\r\n");
                AppLog.d(TAG, "<--------------begin request data--------------------->");
                AppLog.d(TAG, "thread id:" + Thread.currentThread().getId());
                RequestParser parser = new RequestParser(remoteHost, remotePort, localHost, localPort);
                HttpGetProxy2 t = new HttpGetProxy2(clientSocket, remoteAddress);
                // File size learnt from a HEAD reply; zero if no HEAD came first.
                long totalKnowSize = 0;
                while ((bytesRead = clientSocket.getInputStream().read(bytes)) != -1) {
                    AppLog.d(TAG, "读取mediaplayer的请求字符串header信息");
                    // Returns null until a complete header has accumulated, so the loop keeps
                    // reading.
                    byte[] request_bytes = parser.appendHeaderChunk(bytes, bytesRead);
                    if (request_bytes == null) {
                        continue;
                    }
                    request = parser.parseRequest(request_bytes);
                    //当要请求的是头的时候
                    if (request.isHead) {
                        AppLog.d(TAG, "is head request");
                        // A HEAD request is answered from a single upstream read of up to 8192
                        // bytes; the loop then waits for the player's next request on the same
                        // socket.
                        serverSocket = t.connectToServer(request.url);
                        if (serverSocket != null) {
                            //读取head返回的头部
                            bytesRead = serverSocket.getInputStream().read(responseBytes);
                            if (bytesRead != -1) {
                                proxyResponse = parser.parseResponse(responseBytes, bytesRead);
                                if (proxyResponse != null) {
                                    totalKnowSize = proxyResponse.fileSize;
                                    t.writeAll(proxyResponse.header);
                                }
                            }
                        }
                    } else {
                        // When a HEAD reply gave a size and it differs from the request's length,
                        // the request start is set to that size before the GET goes upstream.
                        if (totalKnowSize != 0 && totalKnowSize != request.length) {
                            request.setStart(totalKnowSize);
                        }
                        // Only the first non-HEAD request is served; nothing after it on this
                        // socket is read.
                        break;
                    }
                }

                // Asked once, before connecting upstream; the flag is cleared after the first
                // reply so the prebuffer is sent at most once.
                boolean hasUnFinishCacheFile = hasUnfinishedCache();
                AppLog.d(TAG, "hasUnFinishCacheFile: " + hasUnFinishCacheFile);
                AppLog.d(TAG, "\r\nrequest body:");
                if (request != null)
                    AppLog.d(TAG, request.url);
                AppLog.d(TAG, "\r\n");

                // request stays null when the player closed its socket before a complete header,
                // and then nothing is forwarded or cached.
                if (request != null) {
                    serverSocket = t.connectToServer(request.url);
                } else {
                    closeSockets();
                    AppLog.d(TAG, Thread.currentThread().getId() + " request is null---->so close scokets and return ");
                    return;
                }

                totalByteRead = 0;
                totalReadTime = 0;
                // headerSent decides whether a chunk is parsed as the start of a reply or
                // forwarded as raw body bytes.
                boolean headerSent = false;
                String new_range_mediaplayer_url;
                while (true) {
                    if (serverSocket != null) {
                        totalReadTime++;
                        // Stops once position reaches contentLength, so no read waits on the
                        // connection after the body has ended; a position of zero never triggers
                        // this.
                        if (proxyResponse != null && proxyResponse.position > 0 && proxyResponse.position >= proxyResponse.contentLength) {
                            //已经读完了,不再读取
                            AppLog.d(TAG, "read to content_length, total read size is:" + totalByteRead + ", contentLength:" + proxyResponse.contentLength + ", currentPosition:" + proxyResponse.position);
                            break;
                        }
                        if ((this_bytesRead = serverSocket.getInputStream().read(responseBytes)) != -1) {
                            if (!headerSent) {
                                //第一次的数据因为包含一段响应头,所以要另外处理
                                proxyResponse = parser.parseResponse(responseBytes, this_bytesRead);
                                if (proxyResponse != null) {
                                    //发送第一次数据到mediaplayer
                                    AppLog.d(TAG, "send header to mediaplayer");
                                    t.writeAll(proxyResponse.header);
                                    headerSent = true;
                                    AppLog.d(TAG, "是否为续播文件：" + continuePlay);
                                    //第一时间将本地存储的缓存文件给传递到mediaplayer
                                    if (hasUnFinishCacheFile && continuePlay) {
                                        AppLog.d(TAG, "----------------->需要发送预加载到MediaPlayer");
                                        // sendPrebuffer writes cached bytes to the player from
                                        // request.offset and returns how many it sent; zero falls
                                        // through to the normal path.
                                        int this_time_prebuffer_data_size = t.sendPrebuffer(getCacheFile(), request.offset);
                                        AppLog.d(TAG, Thread.currentThread().getId() + " 预加载结束，预加载字节数:" + this_time_prebuffer_data_size);

                                        // Example: request.offset 0 and 300000 cached bytes sent
                                        // give a range start of 300000, so the new upstream
                                        // request asks only for bytes from 300000 on.
                                        if (this_time_prebuffer_data_size > 0) {
                                            //直接从没发送完的地方开始发送
                                            String file_range_begin_index = String.valueOf((int) (this_time_prebuffer_data_size + request.offset));
                                            //又重新为缓存过的文件重构一个请求
                                            new_range_mediaplayer_url = parser.buildRangeRequest(request.url, Integer.parseInt(file_range_begin_index));
                                            AppLog.d(TAG, new_range_mediaplayer_url);
                                            // The first upstream connection is closed because its
                                            // body would repeat bytes the player already got from
                                            // the cache.
                                            try {
                                                if (serverSocket != null) {
                                                    serverSocket.close();
                                                    AppLog.d(TAG, Thread.currentThread().getId() + " close---server socket----> ");
                                                }
                                            } catch (IOException e) {
                                                AppLog.d(TAG, Thread.currentThread().getId() + " close---server socket----exception>" + e.getMessage());
                                            }
                                            // updateProgress has the cache resume the partial file
                                            // from the new start, using the first reply's fileSize
                                            // as the total.
                                            if (proxyResponse != null) {
                                                AppLog.d(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer,loadcachefile start append!");
                                                //load the cache file
                                                updateProgress(Integer.parseInt(file_range_begin_index), proxyResponse.fileSize);
                                            } else {
                                                AppLog.d(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer failed,response is null");
                                            }
                                            // Only the body of the ranged reply is forwarded; the
                                            // player already received the first reply's header.
                                            serverSocket = t.connectToServer(new_range_mediaplayer_url);//拉取新的连接到服务器
                                            proxyResponse = t.readRequest(serverSocket, parser);
                                            if (proxyResponse.body != null) {
                                                AppLog.d(TAG, Thread.currentThread().getId() + " loadcachefile start append,save append first other data size:" + proxyResponse.body.length);
                                                t.writeAll(proxyResponse.body);
                                                // Body bytes go to the cache at the ranged reply's
                                                // position before that position advances.
                                                sendData(proxyResponse.body, proxyResponse.body.length, proxyResponse.position);
                                                totalByteRead += proxyResponse.body.length;
                                                proxyResponse.position += proxyResponse.body.length;
                                            }
                                            hasUnFinishCacheFile = false;
                                            // Skips the first reply's body, which the cache
                                            // already covers; from here every chunk takes the
                                            // raw-body branch because headerSent is true.
                                            continue;
                                        }
                                        // Nothing cached was sent, so the first reply is used as
                                        // is.
                                        hasUnFinishCacheFile = false;
                                    }

                                    // Body bytes that came in the same read as the header create
                                    // the cache file at the reply's starting position.
                                    if (proxyResponse.body != null) {
                                        // Send data
                                        t.writeAll(proxyResponse.body);
                                        AppLog.d(TAG, Thread.currentThread().getId() + " first request server,server sent video data " + proxyResponse.body.length + "  so create cache File!");
                                        AppLog.d(TAG, "file size:" + proxyResponse.fileSize + ", curPos:" + proxyResponse.position);
                                        saveCacheData(proxyResponse.body, proxyResponse.fileSize, proxyResponse.position);
                                        totalByteRead += proxyResponse.body.length;
                                        proxyResponse.position += proxyResponse.body.length;
                                    } else {
                                        AppLog.d(TAG, Thread.currentThread().getId() + " first request server,server no video data,so create empty cache File!");
                                        // With no body bytes yet, the cache file is still created,
                                        // empty, with the reply's size and position.
                                        saveCacheData(null, proxyResponse.fileSize, proxyResponse.position);
                                    }

                                } else {
                                    AppLog.d(TAG, Thread.currentThread().getId() + "from server get response is null, so continue next read server data");
                                }
                            } else {
                                try {
                                    // Later chunks hold only body bytes; they go to the player
                                    // first, then to the cache at the current position. A position
                                    // of -1 is left unchanged.
                                    t.writeRange(responseBytes, this_bytesRead);
                                    sendData(responseBytes, this_bytesRead, proxyResponse.position);
                                    totalByteRead += this_bytesRead;
                                    if (proxyResponse.position != -1) {
                                        proxyResponse.position += this_bytesRead;
                                    }
                                } catch (Exception e) {
                                    // A failure writing to the player or the cache ends the relay;
                                    // what was cached is then saved as unfinished.
                                    e.printStackTrace();
                                    AppLog.d(TAG, Thread.currentThread().getId() + " appendCacheToFile---->Exception:" + e.getMessage());
                                    AppLog.d(TAG, "一共读取了：" + totalByteRead + "字节");
                                    AppLog.d(TAG, "一共读取了：" + totalReadTime + "次");
                                    AppLog.d(TAG, request.url);
                                    break;
                                }

                                if (proxyResponse == null) {
                                    AppLog.d(TAG, Thread.currentThread().getId() + " sentResponseHeader--proxyResponse is null?");
                                }
                            }
                        } else {
                            //正常读完一般是跳到这里
                            AppLog.d(TAG, "read to the stream end, break, total read size is:" + totalByteRead);
                            // A read of -1 means the server closed the stream.
                            break;
                        }
                    } else {
                        // connectToServer can return null, which ends the relay.
                        break;
                    }
                }
                if (proxyResponse != null) {
                    // Finished only when a positive contentLength was reached: contentLength
                    // 1000000 with position 1000000 saves finished, position 600000 saves
                    // unfinished.
                    if (proxyResponse.position >= proxyResponse.contentLength && proxyResponse.position > 0 && proxyResponse.contentLength > 0) {
                        AppLog.d(TAG, Thread.currentThread().getId() + " end cache all,so save finish File size:" + proxyResponse.fileSize + ", currentPosition:" + proxyResponse.position);
                        //save cache finish file
                        saveFinishedCache();
                    } else {
                        AppLog.d(TAG, Thread.currentThread().getId() + " end cache,so save unfinish File, total read size:" + totalByteRead + ", file size" + proxyResponse.position);
                        //save cache unfinish file
                        saveUnfinishedCache();
                    }
                } else {
                    AppLog.d(TAG, Thread.currentThread().getId() + " proxyResponse is null or socket is except:,save unfinish File");
                    saveUnfinishedCache();
                }
                AppLog.d(TAG, "closeSockets");
                closeSockets();
            } catch (Exception e) {
                AppLog.d(TAG, Thread.currentThread().getId() + " =http socket==Exception=======" + e.getMessage());
                if (request != null) {
                    AppLog.d(TAG, request.url);
                }
                saveUnfinishedCache();
                closeSockets();
            }
            AppLog.d(TAG, "run return");
        }

    }

    /**
     * Appends relayed body bytes to the cache for the current bean at the given stream position;
     * does nothing once release has cleared the listener.
     */
    public void sendData(byte[] bytes, int bytesRead, long currentPosition) {
        if (cacheListener != null) {
            cacheListener.appendData(bean, bytes, bytesRead, currentPosition);
        }
    }

    /**
     * Closes the active exchange's sockets but keeps the listener, so the next player connection
     * is still accepted.
     */
    public void closeConnection() {
        if (connection != null) {
            AppLog.d(TAG, "closeProxySockets");
            connection.closeSockets();
        }
    }

    /**
     * Creates the cache file from the first body bytes, which may be null, with the total file
     * size and the starting position.
     */
    public void saveCacheData(byte[] bytes, long fileSize, long currentPosition) {
        if (cacheListener != null) {
            cacheListener.createCacheFile(bean, bytes, fileSize, currentPosition);
        }
    }

    /**
     * Clearing cacheListener first makes later cache calls from a still-running exchange do
     * nothing; closing the listener ends the accept loop.
     */
    public void release() {
        running = false;
        cacheListener = null;
        if (connection != null) {
            connection.closeSockets();
            connection = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    public HttpGetProxy(CacheFileOps listener) {
        try {
            cacheListener = listener;
            localHost = "127.0.0.1";
            serverSocket = new ServerSocket(0, 1, InetAddress.getByName(localHost));
            localPort = serverSocket.getLocalPort();
            new Thread() {
                @Override
                public void run() {
                    acceptConnections();
                }
            }.start();
            running = true;
        } catch (Exception e) {
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public String rewriteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        this.originalUrl = url;
        if (!isRunning()) {
            return this.originalUrl;
        }
        proxyUrl = originalUrl;
        URI initUrl = null;
        try {
            initUrl = URI.create(proxyUrl);
        } catch (Exception e) {

        }
        // URI.create throws on malformed input, leaving initUrl null.
        if (initUrl == null) {
            return null;
        }

        remoteHost = initUrl.getHost();

        if (TextUtils.isEmpty(remoteHost)) {
            return null;
        }
        String localUrl;
        if (initUrl.getPort() != -1) {//端口号不为空
            remoteAddress = new InetSocketAddress(remoteHost, initUrl.getPort());
            remotePort = initUrl.getPort();
            localUrl = proxyUrl.replace(remoteHost + ":" + initUrl.getPort(), localHost + ":" + localPort);
        } else {
            // Without an explicit port, upstream connections go to port 80 and remotePort stays
            // -1.
            remoteAddress = new InetSocketAddress(remoteHost, 80);
            remotePort = -1;
            // String.replace swaps every occurrence of the host text, not only the first.
            localUrl = proxyUrl.replace(remoteHost, localHost + ":" + localPort);
        }
        return localUrl;
    }

    /**
     * Item every cache callback acts on; null until setBean is called.
     */
    private CommonBean bean;

    /**
     * Whether a cached partial file is played before the rest is fetched.
     */
    private boolean continuePlay;

    /**
     * Partial cache file for the current bean, or null after release.
     */
    public File getCacheFile() {
        if (cacheListener != null) {
            return cacheListener.getUnfinishedFile(bean);
        }
        return null;
    }

    public CommonBean getBean() {
        return bean;
    }

    /**
     * False after release or when the cache holds no partial file for the bean.
     */
    public boolean hasUnfinishedCache() {
        return cacheListener != null && cacheListener.hasUnfinished(bean);
    }

    /**
     * Asks the cache to resume the partial file from new_start_pos, with total as the full size.
     */
    public void updateProgress(int new_start_pos, long total) {
        if (cacheListener != null) {
            cacheListener.loadUnfinished(bean, new_start_pos, total);
        }
    }

    public void saveFinishedCache() {
        if (cacheListener != null) {
            cacheListener.saveFinished(bean);
        }
    }

    public void saveUnfinishedCache() {
        if (cacheListener != null) {
            cacheListener.saveUnfinished(bean);
        }
    }

    /**
     * Both values are read by handleRequest during the exchange, so they take effect only if set
     * before the player's request is relayed.
     */
    public void setBean(CommonBean bean, boolean continuePlay) {
        this.bean = bean;
        this.continuePlay = continuePlay;
    }

}
