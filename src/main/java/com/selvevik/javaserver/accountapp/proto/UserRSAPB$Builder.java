package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import okio.ByteString;

public final class UserRSAPB$Builder extends Message.Builder<UserRSAPB> {

 public Long uid;
 public Long version;
 public Long expired;
 public ByteString pubkeypem;


 public UserRSAPB$Builder() {}

 /**
  * Copies the fields and, through super, any unknown fields. A null message leaves an empty
  * builder.
  */
 public UserRSAPB$Builder(UserRSAPB message) {
    super(message);
    if(message != null) {
       this.uid = message.uid;
       this.version = message.version;
       this.expired = message.expired;
       this.pubkeypem = message.pubkeypem;
    }

 }

 public UserRSAPB$Builder uid(Long uid) {
    this.uid = uid;
    return this;
 }

 public UserRSAPB$Builder version(Long version) {
    this.version = version;
    return this;
 }

 public UserRSAPB$Builder expired(Long expired) {
    this.expired = expired;
    return this;
 }

 public UserRSAPB$Builder pubkeypem(ByteString pubkeypem) {
    this.pubkeypem = pubkeypem;
    return this;
 }

 /**
  * Throws while any REQUIRED field is still null, so all four setters must be called before
  * building.
  */
 public UserRSAPB build() {
    this.checkRequiredFields();
    return new UserRSAPB(this);
 }
}
