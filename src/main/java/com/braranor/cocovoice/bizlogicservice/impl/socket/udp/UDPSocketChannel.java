/*
 * Keeps one connected UDP socket to a remote host parsed from a "host:port" string. The
 * constructor resolves the address and then calls reconnect, which drops any old socket, opens a
 * new one, records whether the local address moved, connects, and sets a 500 ms receive timeout.
 * Any setup error becomes an IllegalStateException.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket.udp;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UDPSocketChannel {
	private DatagramSocket socket;
	private String host;
	private int port;
	private InetSocketAddress remoteAddress;
	private InetAddress localAddress;
	private boolean localAddressChanged;

    public UDPSocketChannel(String hostport) {
        String[] ss = hostport.split(":");
        host = ss[0];
        // For "relay:5000" the port is 5000; a bare "relay" gets port 53, and a port part that is
        // not a number throws NumberFormatException.
        port = ss.length > 1 ?  Integer.parseInt(ss[1]) : 53;
        remoteAddress = new InetSocketAddress(host, port);
        reconnect();
    }
    
	
	void reconnect(){
		try {
			if (socket != null) {
				socket.close();
			}
			socket = new DatagramSocket();		
			if(localAddress == null){
				localAddress = socket.getLocalAddress();
			}else{
				// The flag can only turn true on a reconnect after the first, when the new socket
				// reports a different local address from the previous one.
				localAddressChanged = !localAddress.equals(socket.getLocalAddress());
				localAddress =socket.getLocalAddress();
			}
			socket.connect(remoteAddress);
			socket.setSoTimeout(500);
		} catch (Exception exp) {
			throw new IllegalStateException("UDP socket setup failed for " + host + ":" + port, exp);
		}
	}

	public void sendData(byte[] data){
		
	}

}
