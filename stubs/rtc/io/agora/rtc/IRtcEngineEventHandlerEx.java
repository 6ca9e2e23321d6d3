/*
 * Stand-in for the media SDK (stubs/rtc, see README): the handler type AgoraAPI gives an engine it
 * makes itself.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandlerEx extends IRtcEngineEventHandler {
}
