// Stands in for the platform: a tip on a control.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private final LocaleString content;

    public Tips(String type, Object title, LocaleString content, boolean showIcon, Object config) {
        this.content = content;
    }

    @Override
    public String toString() {
        return String.valueOf(content);
    }
}
