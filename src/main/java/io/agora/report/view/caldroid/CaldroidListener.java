package io.agora.report.view.caldroid;

/**
 * The calendar's listener, as com.roomorama.caldroid gives it.
 */
public abstract class CaldroidListener extends com.roomorama.caldroid.CaldroidListener {
}
