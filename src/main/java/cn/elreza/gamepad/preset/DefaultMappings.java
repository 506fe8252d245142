/*
 * Holds a preset key table as JSON, a list of koCode/rawCode pairs in the shape KeyMapping reads
 * through Mapping, plus a Gson TypeToken for ArrayList<Mapping>.
 */
package cn.elreza.gamepad.preset;

import cn.elreza.gamepad.bean.Mapping;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class DefaultMappings {
    public static String defaultMapping = "[{\"koCode\":96,\"rawCode\":39},{\"koCode\":97,\"rawCode\":37},{\"koCode\":99,\"rawCode\":38},{\"koCode\":100,\"rawCode\":49},{\"koCode\":109,\"rawCode\":48},{\"koCode\":108,\"rawCode\":53},{\"koCode\":102,\"rawCode\":45},{\"koCode\":103,\"rawCode\":33},{\"koCode\":104,\"rawCode\":42},{\"koCode\":19,\"rawCode\":51},{\"koCode\":20,\"rawCode\":47},{\"koCode\":21,\"rawCode\":29},{\"koCode\":22,\"rawCode\":32},{\"koCode\":105,\"rawCode\":41},{\"koCode\":107,\"rawCode\":36},{\"koCode\":106,\"rawCode\":34}]";

    /**
     * Subclassing TypeToken keeps the generic ArrayList<Mapping> type at runtime so Gson can build
     * a typed list from JSON.
     */
    public static final class MappingListType extends TypeToken<ArrayList<Mapping>>
    {
        final DefaultMappings mappings;

        public MappingListType(DefaultMappings mappings)
        {
            super();
            this.mappings = mappings;
        }
    }
}
