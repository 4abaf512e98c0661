package outside;

import com.mediatek.common.PluginImpl;

/** A test fixture whose name lacks com.mediatek, so Main must not load it. */
@PluginImpl(interfaceName = "com.mediatek.IFoo")
public class OutsidePlugin {
}
