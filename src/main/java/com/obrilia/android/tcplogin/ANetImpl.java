/*
 * Holds the process-wide TCP networking state for login: a selector, a queue of registered
 * NioIMConnection objects, a response message queue and a wait object that wakes a waiting loop.
 * sharedInstance lazily builds the one instance, and its constructor sets IPv4 preference and
 * opens the selector. Connections enter conns through registerChannel, also reached via setEvent,
 * which then signals selWait. Outgoing RPC messages and heartbeats are serialized into byte arrays
 * with PackData and handed to the connection's postOutData. Static helpers fetch server addresses
 * over HTTP (loginAllot) and open blocking TCP sockets with a timeout.
 */
package com.obrilia.android.tcplogin;

import com.obrilia.android.http.RequestParams;
import com.obrilia.android.util.AZusLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.CRC32;

public class ANetImpl {
	

	/**
	 * Set by sharedInstance; stays null until then or after a constructor failure.
	 */
	public static ANetImpl s_ins = null;
	public static ANetImpl sharedInstance(){
		try {
			// An IOException from opening the selector makes this return null and leaves s_ins
			// null, so a later call tries again.
			if (s_ins == null) {
				s_ins = new ANetImpl();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return s_ins;
	}
	boolean initNet(){
		// Returns true whether or not bInited is set, and changes no state.
		if(bInited){return true;}
		
		return true;
	}
	
	void uninitNet(){
		bRun = false;
		bInited = false;
	}
	
	
	/**
	 * Volatile so that a clear from uninitNet is seen by other threads reading it.
	 */
	private volatile boolean bRun = true;
	private Selector socketSelector = null;
	private boolean bInited = false;
	private AtomicBoolean wakeupCalled = new AtomicBoolean(false);
	//rsp msg
	private LinkedBlockingQueue<RpcJMsgNode> rspMsgQ = null;
	private LinkedBlockingQueue<NioIMConnection> conns  = new LinkedBlockingQueue<NioIMConnection>();
	//selWait lock
	private WaitObject selWait = new WaitObject();
 
	/**
	 * Fair lock shared by every instance; registerChannel holds it for its check-then-add on
	 * conns.
	 */
	public static ReentrantLock lock = new ReentrantLock(true);
	
	public static ReentrantLock getLock() {
		return lock;
	}

	
	/**
	 * Pairs an operation code (register, set event, unregister) with the connection it applies to.
	 */
	class ANetEventAOp{
		
		public static final int OPTYPE_REGISTER = 0;
		public static final int OPTYPE_SETEVENT = 1;
		public static final int OPTYPE_UNREGISTER = 2;
		
		private int optype = ANetEventAOp.OPTYPE_REGISTER;
		private NioIMConnection conn = null;
		public NioIMConnection getConn() {
			return conn;
		}
		public void setConn(NioIMConnection conn) {
			this.conn = conn;
		}
		public int getOptype() {
			return optype;
		}
		public void setOptype(int optype) {
			this.optype = optype;
		}
	}
	
	
	ANetImpl() throws IOException{
		// These are JVM-wide properties, set before the selector opens, so later sockets in the
		// process prefer IPv4.
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");
		// 选择器对象
		setSocketSelector(SelectorProvider.provider().openSelector());
		setRspMsgQ(new LinkedBlockingQueue<RpcJMsgNode>());
	}
	
	public Selector getSocketSelector() {
		return socketSelector;
	}



	public void setSocketSelector(Selector socketSelector) {
		this.socketSelector = socketSelector;
	}



	//http 分配接口从分配接口获取ip
	public static String [] loginAllot(String url,Map<String,String> params) throws Exception{
		
		RequestParams requst = new RequestParams(params);
		String queryStr = requst.toString();
		
		// Example: base h/p with query a=1 becomes h/p?a=1, and base h/p?x=1 becomes h/p?x=1&a=1.
		// An empty query still leaves a trailing question mark when the base had none.
		if((url.indexOf('?')) == -1){
			url = url + "?";
		}
		if(queryStr.length() > 0 && url.endsWith("?") == false){
			url = url + "&";
		}
		
		url = url + queryStr;
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		// Only errors from here on become a null result; a null url already failed in indexOf
		// above and propagates to the caller.
		try {
			AZusLog.d("AZusLog", "loginAllot,url="+url);
			URL urlobj = new URL(url);
			connection = (HttpURLConnection) urlobj.openConnection();
			
			connection.setConnectTimeout(10*1000);
			connection.setRequestProperty("User-agent", "Mozilla/4.0");
			// setFollowRedirects is static, so it switches redirect following for every
			// HttpURLConnection in the process, not just this one.
			HttpURLConnection.setFollowRedirects(true);
			connection.setReadTimeout(5*1000);
			connection.setUseCaches(false);
			connection.connect();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			StringBuffer builder = new StringBuffer();
			// readLine drops line breaks, so a multi-line body is parsed as one joined string.
			while((line = reader.readLine())!=null){
				builder.append(line);
			}
			
			// Expected shape is a status pair first, then entries whose second ampersand part is a
			// comma list. Example: s=0;k&a,b gives head [s, 0] and status 0, then entry [k, a,b],
			// whose second part splits into [a, b], which is returned. A nonzero status, a
			// malformed head or no entry with an ampersand gives null.
			String[] result = builder.toString().split(";");
			if(result.length == 0){
				return null;
			}
			String[] head = result[0].split("=");
			if(head.length != 2){
				return null;
			}
			// A non-numeric status throws NumberFormatException, which the catch below turns into
			// null.
			int status = Integer.valueOf(head[1]).intValue();
			if(status != 0){
				return null;
			}
			for(int i = 1; i< result.length; i++){
				String[] iplist = result[i].split("&");
				if(iplist.length > 1){
					String[] ips = iplist[1].split(",");
					if(ips.length > 0){
						return ips;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(connection != null){
				connection.disconnect();
			}
		}
		
		return null;
	}
	
	/**
	 * socket connect.
	 * 
	 * @param ip
	 * @param port
	 * @param msTimeOut
	 * @return
	 * @throws IOException
	 */
	public static Socket SocketConnect(String ip, int port, int msTimeOut ) throws IOException{
		
		InetSocketAddress hostAddress = new InetSocketAddress (ip, port);
        Socket sckChannel = new Socket();
        sckChannel.connect(hostAddress, msTimeOut);
		return sckChannel;
	}
	
	/**
	 * The channel stays in its default blocking mode and is connected through its socket so that
	 * the timeout applies; a failed connect throws IOException.
	 */
	public static SocketChannel Connect(String ip, int port, int msTimeOut ) throws IOException{
		    
		InetSocketAddress hostAddress = new InetSocketAddress (ip, port);
	    SocketChannel sckChannel = SocketChannel.open();
	    Socket sckt = sckChannel.socket();  
	    sckt.connect(hostAddress, msTimeOut);   
		return sckChannel;
	}

	/**
	 * Duplicates are found by identity under the lock, so concurrent registerChannel calls queue
	 * one connection at most once.
	 */
	void registerChannel(NioIMConnection aConnection) throws ClosedChannelException {
		try {
			getLock().lock();
			boolean bFind = false;
			for (final NioIMConnection conn : conns) {
				if (aConnection == conn) {
					bFind = true;
					break;
				}
			}
			if (!bFind) {
				conns.add(aConnection);
			}
		} finally {
			getLock().unlock();
		}

		// Called outside the lock, and also when the connection was already queued.
		wakeup();
	}

	void unRegisterChannel(NioIMConnection aConnection) {
		// LinkedBlockingQueue.remove is thread-safe on its own and matches by equals; the shared
		// lock is not taken here.
		conns.remove(aConnection);
	}
	
	
	void setEvent(NioIMConnection aConnection, boolean aSet,
			boolean aIsForNewRequest) throws ClosedChannelException {
		// aSet and aIsForNewRequest are ignored; every call just registers the connection and
		// wakes the waiter.
		registerChannel(aConnection);
	}

	void wakeup() {
		selWait.signal();
	}
	

	/**
	 * 取消Selector中已连接的SocketChannel对应的key
	 * 
	 * @throws IOException
	 */
	protected boolean isBrokenConnection() throws IOException {
		System.out.println("enter isBrokenConnection");
		boolean rst = false;
		// Holds the selector's monitor while walking its keys. Keys of channels that are still
		// connected are cancelled, and the result is true if at least one was.
		synchronized (this.socketSelector) {
			for (SelectionKey key : this.socketSelector.keys()) {
				SelectableChannel channel = key.channel();
				if ((channel instanceof SocketChannel)) {
					if (((SocketChannel) channel).isConnected()) {
						key.cancel();
						rst = true;
					}
				}
			}
		}
		return rst;
	}
	
	/**
	 * The heartbeat is posted with sequence 0, the response flag false and no callback.
	 */
	int postHealthCheckMsg(NioIMConnection conn) throws Exception{
		ZIMMobHeartBeart hb = new ZIMMobHeartBeart();
		PackData pa = new PackData();
		// The buffer is sized exactly to the heartbeat's packed size.
		byte[] data = new byte[ZIMMobHeartBeart.Size()];
		pa.resetOutBuff(data);
		hb.packData(pa);
		
		conn.postOutData((short) 0, data, false, null);
		return 0;
	}
	int postMsg(NioIMConnection conn, RpcJMsgNode msg) throws Exception{
		
		RpcProtHead rph = new RpcProtHead();
        rph.setCmdtype(msg.getCmdtype());
        rph.setSeq(msg.getSeqid());
        rph.setEncrpted(msg.isEncryed());
        rph.setTimeout(msg.getTimeoutts());
        rph.setCompressed(msg.isCompressed());
        rph.setExtradata(msg.getExtrahead());
        
        //非窄带网络时设置宽带标志
        if(!conn.isIsnbnet()){
        	rph.setBreadNetWidth(true);
        }
        //方法和数据不用判断 原样丢进去
        byte[] out = new byte[RpcProtHead.Size() + 4 + (msg.getMethod()).length()
				+ 4 + msg.getData().length];
        PackData pndata = new PackData();
        pndata.resetOutBuff(out);
        
        // The body is packed first, past the header slot, because the header needs the body's CRC
        // and length.
        pndata.setOutCursor(RpcProtHead.Size());
        pndata.packString(msg.getMethod());
        pndata.packBytes(msg.getData());
        CRC32 crc32 = new CRC32();
        crc32.update(out,RpcProtHead.Size(),out.length - RpcProtHead.Size());
        // Only the low 16 bits of the CRC32 fit the short field; for example, 0x1234ABCD is stored
        // as 0xABCD.
        rph.setDatacrc((short) (crc32.getValue() & 0xFFFF));
        // Rewinding to 0 writes the header into the slot left at the front.
        pndata.setOutCursor(0);
        rph.setDatalen(out.length - RpcProtHead.Size());
        rph.packData(pndata);
        
        boolean needres = true;
        // Only request-type messages are posted with the response flag set.
        if(msg.getCmdtype() != RpcJMsgNode.EMsgCmdType_Req){
        	needres = false;
        }
        conn.postOutData(msg.getSeqid(), out, needres,msg.getCallbackObj());
        // Cleared after the callback is handed to postOutData, so the message no longer holds it.
        msg.setCallbackObj(null);
		
		return 0;
	}

	public LinkedBlockingQueue<RpcJMsgNode> getRspMsgQ() {
		return rspMsgQ;
	}

	public void setRspMsgQ(LinkedBlockingQueue<RpcJMsgNode> rspMsgQ) {
		this.rspMsgQ = rspMsgQ;
	}

}
