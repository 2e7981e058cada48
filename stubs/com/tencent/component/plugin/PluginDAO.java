// Stand-in for the host app's plug-in framework: the key-based bridge through which the host pushes
// events to a plug-in and reads its state.
package com.tencent.component.plugin;

public abstract class PluginDAO {

	public abstract boolean set(String key, Object value);

	public abstract Object get(String key, Object defaultValue);

	public abstract boolean delete(String key);
}
