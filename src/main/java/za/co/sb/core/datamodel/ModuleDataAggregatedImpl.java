/*
 * Bundles several module data under string keys into one request. The constructor copies the given
 * map, so later changes to the caller's map are not seen. The inherited module, function, method
 * and transfer object fields stay null.
 */
package za.co.sb.core.datamodel;

import java.util.HashMap;
import java.util.Map;

/**
 * Several requests posted together; the server answers each under its key.
 */
public class ModuleDataAggregatedImpl extends ModuleDataImpl
{
    private static final long       serialVersionUID = -3316425218720934431L;
    private HashMap<String, ModuleData> moduleMap;

    private ModuleDataAggregatedImpl()
    {
    }

    public ModuleDataAggregatedImpl(Map<String, ModuleData> moduleMap)
    {
        this.moduleMap = new HashMap<String, ModuleData>(moduleMap);
    }

    public Map<String, ModuleData> getModuleMap()
    {
        return moduleMap;
    }
}
