package cn.elreza.gamepad.preset;

import cn.elreza.gamepad.bean.Mapping;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures ArrayList<Mapping> so Gson can parse a list of Mapping, and keeps a reference to its
 * DefaultMappings.
 */
public final class DefaultMappings$1 extends TypeToken<ArrayList<Mapping>>
{
    final DefaultMappings this$0;

    public DefaultMappings$1(DefaultMappings mappings)
    {
        super();
        this$0 = mappings;
    }
}
