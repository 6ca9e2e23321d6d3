package io.agora.report.entity;

/**
 * 会议联系人. Meeting only keeps a list of them; nothing reads their fields yet.
 */
public class LinkMan {
}
