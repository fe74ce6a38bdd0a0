package com.braranor.cocovoice.bizlogicservice.impl;

public class GroupMemberService {
}
