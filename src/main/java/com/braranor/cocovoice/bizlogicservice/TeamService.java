package com.braranor.cocovoice.bizlogicservice;

public class TeamService {
}
