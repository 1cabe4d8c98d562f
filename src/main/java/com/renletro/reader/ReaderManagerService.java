/*
 * Keeps a single shared manager that chooses which reader server to use, tracks how fast each
 * candidate answers, and persists the candidate list in SharedPreferences as a JSON array. A fresh
 * list is requested from the management host with command 2, probed on each server's management
 * port with command 6, and sorted so the lowest average round-trip delay comes first. Readers
 * synchronize on the servers list itself, while the monitor object lock is notified whenever a
 * probe, a network change, a slow list head or quit happens. Context-dependent work (cache,
 * receiver, index) does nothing until a Context arrives through iniManager or setContext. A file
 * can also be pushed to the management host with command 50.
 */
package com.renletro.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.renletro.json.JsonArray;
import com.renletro.json.JsonObject;
import com.renletro.json.JsonParser;
import com.renletro.message.ApduCommand;
import com.renletro.message.DataMessage;
import com.renletro.protocol.ProtocolChannel;
import com.renletro.protocol.ProtocolException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 读卡器服务器管理服务
 * <ul>
 * <li>
 * 提供服务器列表查询、网络检测以及服务器筛选等管理功能。
 * </li>
 * </ul>
 */
public class ReaderManagerService  {
    static String TAG = "ReaderManagerService";
    private static ReaderManagerService instance = null;

    /**
     * Preferences file holding the keys SERVER (JSON server list), UPDATE_TIME (millis of the last
     * save) and SERVER_INDEX.
     */
    public static final String SHAREDPREFERENCE_NAME = "READERMANAGER_SERVER_LIST";

    /**
     * 1 * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes; the default for checkServiceSpan.
     */
    public static final long MAX_CHECK_SERVER_SPAN = 1 * 30 * 60 * 1000;
    /**
     * 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, i.e. one day; the default for updateListSpan.
     */
    public static final long MAX_UPDATE_LIST_SPAN = 1 * 24 * 60 * 60 * 1000;

    /**
     * Holds ReaderServerInfo entries kept in ascending priority (measured delay) order; code that
     * reads or rewrites it synchronizes on the list object itself.
     */
    List servers = new java.util.ArrayList();

    /**
     * Starts true and is set true again by quit().
     */
    boolean quit = true;
    protected boolean busy = false;
    
    /**
     * Monitor used only for notify(): after the preferred server is probed, when connectivity
     * returns, when the list head is slow or unreachable in fastServerUicom, and on quit.
     */
    Object lock = new Object();

    /**
     * Both spans accept only values of at least 5000 ms through their setters; smaller values are
     * ignored.
     */
    long updateListSpan = MAX_UPDATE_LIST_SPAN;
    private long checkServiceSpan = MAX_CHECK_SERVER_SPAN;

    /**
     * fastServerUicom resets these timestamps to 0 to mark a recheck as due; lastPreferCheckTime
     * is set when a preferred-server probe finishes.
     */
    long lastCheckTime = 0;
    long lastPreferCheckTime = 0;

    private Comparator serverComparator = null;

    private Scheduler scheduler = null;

    ManagerInfo managerInfo;

    /**
     * Static, so every instance shares it; iniManager and setContext overwrite it, and a null
     * value turns cache, index and receiver calls into no-ops.
     */
    static Context appContext;
	/**
	 * On each connectivity broadcast a worker thread polls up to 20 times at 200 ms intervals
	 * (about 4 seconds) for an active network, so the broadcast thread is never blocked; if the
	 * network never comes up, the thread ends without probing or notifying.
	 */
	private BroadcastReceiver connectivityReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
        	new Thread() {
        		public void run() {
        	int i=0;
        	
        	while(i<20){
        		if(isNetWorkEnable(context)){
        			DebugLog2.debug(TAG, "网络已连接");
        			 // Priority 0 means never probed, and anything over 200 ms counts as slow,
        			 // including Integer.MAX_VALUE for a failed probe. For example, 150 is left
        			 // alone while 0, 350 or MAX_VALUE trigger a new probe.
        			 if(managerInfo.preferServer().priority()>200||managerInfo.preferServer().priority()==0){
        				 DebugLog2.debug(TAG, "网络就绪、开始检测默认服务器");
        				 checkPreferServerNetwork();
        			 }
        			 // The notify runs whether or not a probe was started, so a waiter learns the
        			 // network is back.
        			 synchronized(lock){
        				 lock.notify();
         			 }
    				 break;
        		}else{
        			try {
    					Thread.sleep(200);
    					i++;
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
        		}
        	}
        		}
        	}.start();
        }
    };

    /**
     * Private; instances come only from setDefualt, which getManager and iniManager call when no
     * instance exists yet.
     */
    private ReaderManagerService(Context context, ManagerInfo info) {
        appContext = context;
        this.managerInfo = info;
        // 按优先级(检测延迟)从小到大排序
        this.serverComparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // Compares explicitly instead of subtracting, because p1 - p2 would overflow when
                // one side is Integer.MAX_VALUE (the unreachable marker); with this comparison
                // unreachable servers sort last.
                int p1 = ((ReaderServerInfo) o1).priority();
                int p2 = ((ReaderServerInfo) o2).priority();
                return p1 < p2 ? -1 : (p1 == p2 ? 0 : 1);
            }
        };
    }

    /**
     * Creates the instance with a null Context if none exists, so preference-backed calls stay
     * no-ops until a Context is supplied.
     */
    public static ReaderManagerService getManager() {
        if (instance == null) {
            setDefualt(null);
        }
        return instance;
    }

    /**
     * On an existing instance this swaps in the new Context and registers the connectivity
     * receiver again with it.
     */
    public static ReaderManagerService iniManager(Context context) {
        if (instance == null) {
            setDefualt(context);
        } else {
            appContext = context;
            instance.registerReceiver();
        }
        return instance;
    }

	/**
	 * Reports true only when an active network exists that is both available and connected; a null
	 * context or no active network gives false.
	 */
	final boolean isNetWorkEnable(Context context){
		if(context==null)return false;
		ConnectivityManager connectivity =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	     NetworkInfo info = connectivity.getActiveNetworkInfo();  
	     if (info != null){
	    	 return info.isAvailable()&&info.isConnected();
	     }else{  
	    	  return false;  
	     }  
	}

    /**
     * Prefers the cached list and falls back to managerInfo.preferServers(). It refills the
     * existing list in place, so anyone holding the reference from servers() sees the new entries.
     */
    private void initReaderServers() {
        List servers = this.loadFromCache();

        if (servers == null || servers.size() == 0) {
            servers = managerInfo.preferServers();
        }

        synchronized (this.servers) {
            this.servers.clear();
            this.servers.addAll(servers);
        }
    }

    /**
     * Returns null when there is no Context or the SERVER key is empty. Otherwise it rebuilds each
     * entry from host, port, mport and priority, and a missing priority becomes 0, which the rest
     * of the class treats as never probed.
     */
    private List loadFromCache() {
        List servers = null;

        if (this.appContext == null) {
            return servers;
        }

        SharedPreferences prefs = this.appContext.getSharedPreferences(
                SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        String server = prefs.getString("SERVER", "");
        if (!"".equals(server)) {
            JsonArray array = JsonParser.parseArray(server);

            servers = new java.util.ArrayList();

            for (int i = 0; i < array.size(); i++) {
                JsonObject json = array.getJsonObject(i);

                Integer priority = json.getInteger("priority");

                ReaderServerInfo server_ = new ReaderServerInfo()
                        .host(json.getString("host"))
                        .port(json.getIntValue("port"))
                        .mport(json.getIntValue("mport"))
                        .priority(priority == null ? 0 : priority.intValue());

                servers.add(server_);
            }
    		DebugLog2.info(TAG, "成功加载本地数据" );
    		DebugLog.write("成功加载本地数据" );
                
        }

        return servers;
    }

    /**
     * Registration failures are printed and swallowed, so callers get no signal that the receiver
     * is inactive.
     */
    private void registerReceiver() {
    	if (this.appContext != null) {
            try {
                IntentFilter intentFilter = new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION);
                appContext.registerReceiver(connectivityReceiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty list returns early, so an empty list never overwrites a previously cached one.
     */
    private void saveToCache() {
        if (this.appContext == null) {
            return;
        }

        synchronized (this.servers) {
            if (this.servers.size() == 0)
                return;

            SharedPreferences prefs = this.appContext.getSharedPreferences(
                    SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
            JsonArray array = new JsonArray();

            Iterator it = this.servers.iterator();

            while (it.hasNext()) {
                ReaderServerInfo server = (ReaderServerInfo) it.next();

                JsonObject json = new JsonObject();
                json.put("host", server.host());
                json.put("port", server.port());
                json.put("mport", server.mport());
                json.put("priority", server.priority());

                array.add(json);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SERVER", array.toJsonString());
            // Records when the list was saved, next to the list itself.
            editor.putLong("UPDATE_TIME", System.currentTimeMillis());     
            // commit() writes synchronously, so the data is on disk before the index reset below.
            editor.commit();

            // The stored order has just been replaced, so any saved position into the old order is
            // reset to the first entry.
            saveServerIndex(0);
        }
    }
    
    /**
     * Performs one request/response exchange with a 5 s connect timeout. A response code of -2 is
     * turned into ProtocolException, which getService reports as -2 (authentication failure). The
     * channel is closed in the finally block on every path after it is created.
     */
    final ApduCommand send(final ApduCommand req, final String host, final int port) throws UnknownHostException, IOException, ProtocolException {
		Socket socket = new Socket();

		socket.connect(new InetSocketAddress(host, port), 5000);
		ProtocolChannel channel = ProtocolChannel.create(socket, null, null);

		try {
			channel.write(req);

			ApduCommand rsp = channel.read();

			if (-2 == rsp.code()) {
				throw new ProtocolException();
			}

			return rsp;
		} finally {
			channel.close(false);
		}
	}

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Builds the instance with default management-host settings and two preset servers passed to
     * preferServer, then registers the connectivity receiver (a no-op while the Context is null)
     * and initializes DebugLog.
     */
    private static void setDefualt(Context context){
    	instance = new ReaderManagerService(context, new ManagerInfo());

		// 初始化默认的管控中心参数和服务器列表
		instance.getManagerInfo().host("manager.example").port(6100).authorise(true);

		ReaderServerInfo rs1 = new ReaderServerInfo().name("样例").host("203.0.113.10").port(6000);
		ReaderServerInfo rs2 = new ReaderServerInfo().name("样例").host("203.0.113.20").port(6000);

		instance.getManagerInfo().preferServer(rs1);
		instance.getManagerInfo().preferServer(rs2);

        instance.registerReceiver();
        
        DebugLog.init("");
    }

    /**
     * The auth-service unbind in finally runs even if quit() throws.
     */
    public static void stopServer() {
    	try {
    		instance.quit();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		ReaderUtil.INSTANCE.unbindAuthService(appContext);
    	}
    }

    public boolean IsBusy() {
        return this.busy;
    }

    /**
     * Probes every server in parallel, one thread each, blocks until all have reported, then
     * sorts. A null argument means the manager's own list. The method is synchronized, so checks
     * on one instance run one at a time and exclude getService, which re-enters it when asked to
     * check.
     */
    public synchronized void checkNetwork(List servers) {
        if (servers == null)
            servers = this.servers;

        if (servers == null || servers.size() == 0)
            return;

        long start = System.currentTimeMillis();

        ReaderServerInfo[] servers_ = null;

        // Copies to an array under the list lock so the slow probes below run without holding that
        // lock.
        synchronized (servers) {
            servers_ = (ReaderServerInfo[]) servers
                    .toArray(new ReaderServerInfo[servers.size()]);
        }

        final CheckCounter counter = new CheckCounter(this, 0, servers_.length);

        if (servers_ != null) {
            for (final ReaderServerInfo server : servers_) {
                Thread t = new Thread() {
                    public void run() {
                        int delay = checkServerNetWork(server, 0);
                        // A failed probe (-1) becomes Integer.MAX_VALUE so the comparator places
                        // that server last.
                        server.priority(delay < 0 ? Integer.MAX_VALUE : delay);

                        synchronized (counter) {
                            counter.increment();

                            // notifyAll under the counter's monitor wakes the waiting thread so it
                            // re-tests isDone.
                            counter.notifyAll();
                        }
                    }
                };
                t.start();
            }
        }

        try {

            synchronized (counter) {
                // The loop re-checks isDone after every wake-up, so spurious or early wake-ups do
                // not end the wait before all probes have counted.
                while (!counter.isDone()) {
                    counter.wait();
                }
            }
        } catch (Exception e) {
        	DebugLog2.error(TAG, e.getMessage());
        }

        // Sorts the list passed in, not the snapshot; the probe threads updated priority on the
        // shared objects, so the order reflects the new delays.
        synchronized (servers) {
            Collections.sort(servers, this.serverComparator);
        }

        if (servers_ != null) {
            for (ReaderServerInfo server : servers_) {
            	DebugLog2.info(TAG, "检测结果：" + server.host()
						+ ":" + server.port() + "\t" + server.priority());
            	DebugLog.write("检测结果：" + server.host()
						+ ":" + server.port() + "\t" + server.priority());
            }
        }

        DebugLog2.info(TAG, "检测完毕,共" + servers.size() +  "个服务器,耗时："
                + (System.currentTimeMillis() - start) + "毫秒");
    }

    /**
     * Returns at once; the probe runs on its own thread with 2 round trips, and the monitor only
     * covers starting that thread.
     */
    public synchronized void checkPreferServerNetwork() {
        Thread t = new Thread() {
            public void run() {
            	int delay = checkServerNetWork(managerInfo.preferServer(), 2);
            	managerInfo.preferServer().priority(delay < 0 ? Integer.MAX_VALUE : delay);

                lastPreferCheckTime = System.currentTimeMillis();
                synchronized (lock) {
        			lock.notify();
        		}
            }
        };
       
        t.start();
    }

    /**
     * Returns the average write/read time in milliseconds over several fresh connections to the
     * server's management port, or -1 if any round fails. Connect time is not counted. For
     * example, times = 2 with rounds of 120 and 90 ms gives (120 + 90) / 2 = 105.
     */
    public int checkServerNetWork(ReaderServerInfo server, int times) {
        try {
            // Zero or negative round counts fall back to 3 rounds.
            if (times <= 0)
                times = 3;

            int delay = 0;

            DataMessage req = new DataMessage()
                    .put("SEND_TIME", new Date().getTime())
                    .put("TXT",
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ");

            req.command((byte) 6);

            for (int i = 0; i < times; i++) {
                ProtocolChannel channel = null;

                try {
                    Socket socket = new Socket();
                    socket.setTcpNoDelay(true);
                    socket.setReceiveBufferSize(512);
                    socket.setSendBufferSize(512);
                    // A 10 s read timeout makes a silent server fail the probe instead of blocking
                    // the thread indefinitely; the connect itself is capped at 5 s below.
                    socket.setSoTimeout(10000);
                    socket.setTrafficClass(0x12);
                    socket.connect(new InetSocketAddress(server.host(),
                            server.mport()), 5000);

                    channel = ProtocolChannel.create(socket, null, null);

                    long start = System.currentTimeMillis();

                    channel.write(req);
                    channel.read();

                    delay += System.currentTimeMillis() - start;

                    // The 200 ms pause separates rounds and is skipped after the last one.
                    if (i < times - 1)
                        Thread.sleep(200);
                } finally {
                    if (channel != null) {
                        channel.close(false);
                    }
                }
            }

            // Integer division truncates, so 301 ms over 3 rounds reports 100.
            return delay / times;
        } catch (Exception e) {
        	DebugLog2.error(TAG, e.getMessage());
        }

        return -1;
    }

    /**
     * Blanks the SERVER key so loadFromCache returns null next time; SERVER_INDEX and UPDATE_TIME
     * are left as they are.
     */
    public void clearLocalService(){
    	 if (this.appContext == null) {
             return ;
         }
    	 SharedPreferences prefs = this.appContext.getSharedPreferences(
                 SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
    	 SharedPreferences.Editor editor = prefs.edit();
         editor.putString("SERVER", "");
         editor.commit();
    }
    
    /**
     * Returns the head of the sorted list unless the list is empty or the head is marked
     * unreachable (Integer.MAX_VALUE), in which case the preferred server is returned.
     */
    public ReaderServerInfo fastServer() {
        ReaderServerInfo fastServer = null;

        synchronized (this.servers) {
            if (this.servers.size() > 0) {
                fastServer = (ReaderServerInfo) this.servers.get(0);
            }

            if (fastServer == null
                    || fastServer.priority() == Integer.MAX_VALUE) {
                DebugLog2.info(TAG, "由于没有可用的后台服务，或者后台服务延迟超过200毫秒，使用默认的服务"
                        + managerInfo.preferServer());

                return managerInfo.preferServer();
            } else {
                DebugLog2.info(TAG, "使用服务 " + fastServer);

                return fastServer;
            }
        }
    }

    
    /**
     * Checks the preferred server first. If it was never probed (0), a probe starts and the server
     * is still returned. If its delay is 200 ms or less, it is returned as is. If it is slower, a
     * probe starts and selection falls through to the list. If it is unreachable, selection falls
     * through without a probe. For example, preferred at 350 ms with a list head at 120 ms starts
     * a probe and returns the head.
     */
    public ReaderServerInfo fastServerUicom() {
        ReaderServerInfo fastServer = null;
        if(managerInfo != null){
        	fastServer = managerInfo.preferServer();
        	if(fastServer != null){
        		if(fastServer.priority() == 0) {
        			// 0代表从未检测该连接，检测一次
        			checkPreferServerNetwork();
        			return fastServer;
        		}
        		if (fastServer.priority() != Integer.MAX_VALUE) {
        			// 备份服务器连接超时不检测
        			if (fastServer.priority() <= 200) {
        				return fastServer;
        			}
        			// 延迟超过200毫秒才检测
        			checkPreferServerNetwork();
        		}
        	}
        }
        fastServer = null;
        if(servers != null && servers.size() > 0){
        	ReaderServerInfo first = (ReaderServerInfo) this.servers.get(0);
        	// An unreachable head is not used. Both timestamps are cleared and lock is notified so
        	// a full recheck is signalled, and selection ends at the default configuration below.
        	if(first.priority() == Integer.MAX_VALUE){
        		DebugLog2.info(TAG, "从服务器列表中获取,服务器连接超时");
        		DebugLog.write("从服务器列表中获取,服务器连接超时");
        		lastCheckTime = 0;
        		lastPreferCheckTime = 0;
        		synchronized (lock) {
        			lock.notify();
        		}
        	} else {
				// A slow but reachable head is still returned, but only the preferred-check
				// timestamp is cleared to ask for a re-probe of the preferred server.
				if (first.priority() > 200) {
					lastPreferCheckTime = 0;
	                synchronized (lock) {
	        			lock.notify();
	        		}
				}
        		DebugLog2.info(TAG, "从服务器列表中获取");
        		DebugLog.write("从服务器列表中获取");
        		fastServer = first;
        	}
        }
        // A missing choice, or one with a null or empty host, falls back to the preferred server
        // from managerInfo.
        if(fastServer == null ||
        		fastServer.host() == null || "".equals(fastServer.host())){
        	DebugLog2.info(TAG, "从默认配置中获取");
			DebugLog.write("从默认配置中获取");
        	fastServer = managerInfo.preferServer();
        }
        if(fastServer != null){
			DebugLog2.info(TAG, fastServer.host() + ":" + fastServer.port() + "-" +  fastServer.priority());

			DebugLog.write(fastServer.host() + ":" + fastServer.port() + "-" +  fastServer.priority());
        }
        return fastServer;
    }
    
    public ManagerInfo getManagerInfo(){
        return managerInfo;
    }

    /**
     * Gives 0 when there is no Context, when nothing is stored, or when reading the preferences
     * fails in any way.
     */
    public int getServerIndex() {
        try {
            if (this.appContext == null) {
                return 0;
            }
            try {
                SharedPreferences prefs = this.appContext.getSharedPreferences(
                        SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
                return prefs.getInt("SERVER_INDEX", 0);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } catch (Throwable th2) {
        }
        return 0;
    }

    /**
     * 从后台获取最新服务器列表，获取后不检测
     * 
     * @return 0 成功，-1 连接失败或返回数据格式不正确，-2 认证失败，-3 服务器列表为空
     */
    public synchronized int getService() {
    	return getService(false);
    }

    /**
     * 从后台获取最新服务器列表
     * @param isCheck true 获取后先检测并排序，false 不检测
     * @return 0 成功，-1 连接失败或返回数据格式不正确，-2 认证失败，-3 服务器列表为空
     */
    public synchronized int getService(boolean isCheck) {
        if (this.managerInfo == null)
            return -1;

        List servers = new ArrayList();

        try {
            DataMessage req = new DataMessage();

            // An empty or missing device serial is replaced with a fixed placeholder before it is
            // sent.
            String manager = managerInfo.deviceSn();
            if(manager == null || "".equals(manager)){
            	manager = "FFFFFFFFFF";
            }
            req.put("ACCESS_ACCOUNT", managerInfo.accessAccount())
                    .put("ACCESS_PASSWORD", managerInfo.accessPassword())
                    .put("DEVICE_SN", manager)
                    .put("DEVICE_CONNECT_METHOD",
                            managerInfo.connectMethod())
                    .put("BUSINESS_DATA", managerInfo.datas())
                    .put("TERMINAL",
                            Build.MANUFACTURER + ' ' + Build.MODEL)
                    .put("TERMINAL_VERSION",
                            Build.VERSION.RELEASE == null ? ""
                                    : Build.VERSION.RELEASE)
                    .put("DRIVER_VERSION",
                            managerInfo.driverVersion())
                    .put("APP_ID", managerInfo.appid());

            req.command((byte) 2);

            DebugLog2.info(TAG, "正在连接后台服务器 " + managerInfo.host() + ":" + managerInfo.port());
			DebugLog.write("正在连接后台服务器 " + managerInfo.host() + ":" + managerInfo.port());

            ApduCommand rsp = this.send(req, managerInfo.host(), managerInfo.port());

            if (!(rsp instanceof DataMessage)) {
				DebugLog2.info(TAG, "返回数据格式不正确 ");
                return -1;
            }

            DataMessage rsp_ = (DataMessage) rsp;

            // A response that is a DataMessage but carries a non-zero result is reported as an
            // authentication failure.
            if (rsp_.result().intValue() != 0) {
				DebugLog2.info(TAG, "认证失败 ");
                return -2;
            }

            JsonArray array = (JsonArray) rsp_.get("SERVICES");

            for (int i = 0; i < array.size(); i++) {
                JsonObject server = array.getJsonObject(i);

                // Entries are built from IP, PORT and MANAGE_PORT only; the response supplies no
                // name or priority for them.
                servers.add(new ReaderServerInfo()
                        .host(server.getString("IP"))
                        .port(server.getInteger("PORT").intValue())
                        .mport(server.getInteger("MANAGE_PORT").intValue()));
            }

            // Probing happens before the list is installed, so a checked list goes in already
            // sorted; checkNetwork re-enters the monitor this thread already holds.
            if (isCheck) {
				checkNetwork(servers);
			}

            synchronized (this.servers) {
                this.servers.clear();

                // 服务器列表为空时使用预置的备份服务器
                this.servers.addAll(servers.size() == 0 ? managerInfo
                        .preferServers() : servers);
            }

			DebugLog2.info(TAG, "获取列表成功 :" + this.servers.size() );
			DebugLog.write("获取列表成功 :" + this.servers.size() );

			// Persists the installed list and resets the stored index to 0.
			saveToCache();
        } catch (ProtocolException e) {
			DebugLog2.info(TAG, "认证失败 ");
			DebugLog.write("认证失败");
			DebugLog2.error(TAG, e.getMessage());
            return -2;
        } catch (Exception e) {
			DebugLog2.info(TAG, "连接管控系统失败");
			DebugLog.write("连接管控系统失败");
			DebugLog2.error(TAG, e.getMessage());
            return -1;
        }

        // Reached only after a successful exchange: 0 when the response listed at least one
        // server, otherwise -3.
        return servers.size() == 0 ? -3 : 0;
    }
    
  //设置管控中心host,port
    public ReaderManagerService intManagerHost(String managerHost,int managerPort){
    	managerInfo.host(managerHost).port(managerPort);
    	return this;
    }
    
  //设置管控中心accessAccount,accessPassword
    public ReaderManagerService intManagerAccess(String accessAccount,String accessPassword){
    	managerInfo.accessAccount(accessAccount).accessPassword(accessPassword);
    	return this;
    }

    /**
     * Marks the manager as quitting, unregisters the connectivity receiver and wakes one waiter on
     * lock. An unregistered receiver shows up as IllegalArgumentException and is only logged.
     */
    public void quit() {
        try {
        	quit = true;
			if(this.appContext != null)
				appContext.unregisterReceiver(connectivityReceiver);
			
			synchronized (lock) {
    			lock.notify();
    		}
        } catch (IllegalArgumentException e) {
			DebugLog2.info(TAG, "Receiver not registered");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveServerIndex(int index) {
        if (this.appContext != null) {
        	DebugLog2.debug(TAG, index + "");
            SharedPreferences prefs = this.appContext.getSharedPreferences(
                    SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SERVER_INDEX", index);
            editor.commit();
        }
    }

    /**
     * The preferred server is never reordered here. A delay of 0 marks the server as unreachable,
     * while any other delay keeps its current priority; the list is re-sorted either way.
     */
    public void serverError(ReaderServerInfo server, int delay) {
        if (server != null && !server.equals(managerInfo.preferServer())) {
            synchronized (this.servers) {
                if (delay == 0) {
                    server.priority(Integer.MAX_VALUE);
                }

                java.util.Collections.sort(this.servers, serverComparator);
            }
        }
    }

    /**
     * Returns the live list, not a copy; callers should synchronize on it while iterating, as this
     * class does.
     */
    public List servers() {
        return this.servers;
    }

    public ReaderManagerService setCheckServiceSpan(long checkServiceSpan) {
        if (checkServiceSpan >= 5000) {
            this.checkServiceSpan = checkServiceSpan;
        }

        return this;
    }

    public void setIsBusy(boolean isBusy){
    	this.busy = isBusy;
    }
    
    public ReaderManagerService setManagerInfo(ManagerInfo info){
        this.managerInfo = info;

        return this;
    }

    /**
     * Replaces the list reference; from then on all locking in this class uses the new object.
     */
    public void setServers(List servers) {
        this.servers = servers;
    }

    public ReaderManagerService setUpdateListSpan(long updateListSpan) {
        if (updateListSpan >= 5000) {
            this.updateListSpan = updateListSpan;
        }

        return this;
    }
    
    public synchronized void start() {
        
    }

	/**
	 * Any failure, including a receiver that was never registered, is ignored without logging.
	 */
	public void unRegisterReceiver(){
        if (this.appContext != null) {
            try {
                IntentFilter intentFilter = new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION);
                appContext.unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
            }
        }
    }

	/**
	 * Result codes: 0 success, -1 no managerInfo, -2 socket could not be opened, -3 any other
	 * exception, -4 metadata refused, -5 file refused after transfer. The metadata request goes
	 * first, and only after a status 0 acknowledgement are the raw file bytes written on the same
	 * stream, followed by a second acknowledgement.
	 */
	public int upload(File file){
		if(managerInfo == null) return -1;
        // With three year letters SimpleDateFormat still prints the full year, since only exactly
        // two letters truncate it.
        SimpleDateFormat sf = new SimpleDateFormat("yyy-MM-dd");
        String user = "";
        if(appContext != null){
        	user= ReaderUtil.getDeviceId2(appContext);
        }

    	Socket socket = null;
    	DataOutputStream dos = null;
    	DataInputStream dis = null;
    	FileInputStream fis =null;
    	// Starts at -2; every path that gets past the socket setup overwrites it before returning.
    	int code = -2;	
    	try {
    		DataMessage req = new DataMessage()
    		.put("ACCESS_ACCOUNT", managerInfo.accessAccount())
    		.put("ACCESS_PASSWORD", managerInfo.accessPassword())
    		.put("FILE_NAME", file.getName())
    		.put("FILE_SIZE", file.length())
    		.put("FILE_DATE", sf.format(new Date()))
    		.put("TERMINAL_ID", user==null? "":user)
    		.put("TERMINAL_TYPE", "Android");
    	
    		req.command((byte) 50).flag((byte)0);

    		try {
    			socket = new Socket(managerInfo.host(), managerInfo.port());
    		} catch (Exception e) {
    			e.printStackTrace();
    			return -2;
    		}
    		dos = new DataOutputStream(socket.getOutputStream());
            dis = new DataInputStream(socket.getInputStream());
            // The channel wraps the same streams used for the raw copy below, so protocol frames
            // and file bytes share one connection in strict order.
            ProtocolChannel channel = ProtocolChannel.wrap(dis, dos);
            channel.write(req);
            ApduCommand ack = channel.read();
            if(ack.status()== 0){
            	DebugLog.write("认证成功，服务端准备接受文件传输");
            	fis = new FileInputStream(file);
            	byte[] buffer = new byte[1024];
            	int data = 0;
                // Copies in 1 KB chunks until end of file, writing only the bytes actually read on
                // each pass.
                while ((data = fis.read(buffer)) != -1) {
                	dos.write(buffer, 0, data);
                }
                // Flushes so every file byte is sent before the second acknowledgement is read.
                dos.flush();
                
                ack = channel.read();
                if(ack.status()  == 0){
                	code = 0;
                	DebugLog.write("服务端文件接收成功");
                }else{
                	code = -5;
                	DebugLog.write("服务端文件接收失败");
                }
            }else{
        		code = -4;
        		DebugLog.write("认证失败，服务端不允许进行文件传输");
            }
		} catch (Exception e) {
			e.printStackTrace();
        	code=-3;	
		}finally{
			// Closes the streams and then the socket, printing and swallowing any error raised
			// while closing.
			if(socket!=null){
				try {
					dos.close();
					dis.close();
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The file stream is closed separately, because it exists only when the first
			// acknowledgement succeeded.
			if(fis!=null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		return code;
	}
}
