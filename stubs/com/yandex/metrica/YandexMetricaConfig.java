// Stand-in for Yandex AppMetrica (not served here): the configuration that MKB10 activates
// analytics with. There is no analytics service here, so it carries nothing.
package com.yandex.metrica;

public final class YandexMetricaConfig {
    private YandexMetricaConfig() {
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static final class Builder {
        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
