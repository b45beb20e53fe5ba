// Stand-in for the Agora RTC SDK (not served here): beauty effect settings (defaults only).
package io.agora.rtc.video;

public class BeautyOptions {
}
