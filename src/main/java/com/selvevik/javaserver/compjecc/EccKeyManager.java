/*
 * Holds a process-wide Curve25519 key pair that a background daemon thread regenerates every
 * KEY_UPDATE_PERIOD_SECONDS. getInstance creates the single manager lazily with double-checked
 * locking, the constructor makes the first key and starts the refresher, and getKey returns
 * whichever pair is current.
 */
package com.selvevik.javaserver.compjecc;

public class EccKeyManager {
	private static int KEY_UPDATE_PERIOD_SECONDS = 10; // 密钥刷新周期（秒）
	
	/**
	 * Each refresh swaps in a whole new EccKey instead of editing the old one, so a caller that
	 * reads the reference once keeps a matching public/private pair.
	 */
	private volatile EccKey key;
	private static volatile EccKeyManager instance;
	
	public static EccKeyManager getInstance()
	{
		// The volatile field together with the second null check inside the lock ensures only one
		// manager, and only one refresher thread, is ever created.
		if (instance == null)
		{
			synchronized (EccKeyManager.class)
			{
				if (instance == null)
				{
					instance = new EccKeyManager();
				}
			}
		}
		return instance;
	}
	
    private EccKeyManager()
    {
    	key = makeKey();
    	
    	// 定期刷新密钥的线程
    	Runnable r = new Runnable() {

			@Override
			public void run() {
				while (true)
				{
					try
					{
						// The sleep comes before the regeneration, so the key made in the
						// constructor lives for one full period, 10 s, before it is first
						// replaced.
						Thread.sleep(KEY_UPDATE_PERIOD_SECONDS * 1000);
						key = makeKey();						
					}
					catch (InterruptedException ex)
					{
						// An interrupt ends the refresher for good, and the last key then stays in
						// use.
						return;
					}
					catch (Exception ex)
					{
						// Any other failure is printed and the loop keeps running, so the previous
						// key stays current until a later attempt succeeds.
						ex.printStackTrace();
					}
				}
			}
    		
    	};
    	
    	Thread worker = new Thread(r);
    	// As a daemon, the thread does not keep the JVM alive.
    	worker.setDaemon(true);
    	worker.start();
    }
    
    public EccKey getKey()
    {
    	return key;
    }
    
    private EccKey makeKey() {
    	EccKey k = new EccKey();
    	Ecc.keyGenerate(k.pubKey, k.priKey);
    	return k;
    }
    
    public static class EccKey {
    	public byte[] pubKey = new byte[Ecc.ECC_KEY_BYTES];
    	public byte[] priKey = new byte[Ecc.ECC_KEY_BYTES];
    }
    
    public static void main(String[] args) {
    	for (int i = 0; ; ++i) {
    		// With a 5 s sleep against a 10 s refresh, the printed pair should change about every
    		// second iteration.
    		EccKey key = EccKeyManager.getInstance().getKey();
    		System.out.println(i+1);
    		System.out.println("pubkey: " + Ecc.toHexString(key.pubKey));
    		System.out.println("prikey: " + Ecc.toHexString(key.priKey));
    		try
    		{
    			Thread.sleep(5 * 1000);
    		}
    		catch (InterruptedException e)
    		{
    			e.printStackTrace();
    		}
    	}
    }
}
