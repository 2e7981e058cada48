/*
 * Declares one method, getUniKey, which returns a String key.
 */
package com.tencent.open.agent.voice;

public interface ISoundPlayable {
    public String getUniKey();
}
