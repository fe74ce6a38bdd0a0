package com.braranor.cocovoice.uiwidget.observablelistview;

/**
 * ScrollState: {STOP, UP, DOWN}
 * 滚动状态
 */
public enum ScrollState {STOP, UP, DOWN}
