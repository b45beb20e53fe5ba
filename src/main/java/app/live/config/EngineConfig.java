package app.live.config;

/** Engine settings for live sessions. */
public class EngineConfig {
}
