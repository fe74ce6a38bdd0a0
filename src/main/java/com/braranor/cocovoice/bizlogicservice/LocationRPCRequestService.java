/*
 * Contract for location lookups: address to position, position to address for a session, and
 * nearby or interest points for a chat.
 */
package com.braranor.cocovoice.bizlogicservice;

public interface LocationRPCRequestService {

    public void geoLocation(String address);

    public void getAddress(double longitude, double latitude, long sessionId,boolean send);

    public void getNearBypoint(long chatUid,double latitude, double longitude, String webClientName);

    public void getInterestPoint(long chatUid,double latitude, double longitude, String webClientName);
}
