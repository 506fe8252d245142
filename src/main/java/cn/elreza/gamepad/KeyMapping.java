/*
 * Remaps raw gamepad key codes to standard codes: a table of raw-to-standard pairs is loaded from
 * JSON, a Mapping list or an int array, then convertEvent rewrites each KeyEvent whose raw code
 * maps to a positive code. MotionEvents pass through unchanged. toString writes the table back out
 * as JSON in the same shape, along with descriptor, name and os.
 */
package cn.elreza.gamepad;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.bean.Mapping;
import cn.elreza.gamepad.bean.MappingBean;
import cn.elreza.gamepad.filter.IKeyEventFilter;
import cn.elreza.gamepad.filter.KeyEventProcessor;
import cn.elreza.gamepad.mapping.AxesMapping;
import cn.elreza.gamepad.utils.SensorVersionUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 标准手柄映射
 */
public final class KeyMapping implements IKeyEventFilter, KeyEventProcessor {

    public int os = 1;
    public String descriptor;
    public String name;

    /**
     * Maps raw key code to mapped code; SparseIntArray.get yields 0 for an absent key, which
     * convertEvent treats as unmapped.
     */
    protected SparseIntArray keyMap = new SparseIntArray();
    protected float[] axisValues = new float[AxesMapping.values().length];


    public KeyMapping() {
    }

    public KeyMapping(String json) {
        // Only the mapping list of the parsed bean is used; descriptor, name and os in the JSON
        // are not copied into the fields.
        loadMappings(((MappingBean) new Gson().fromJson(json, new TypeToken<MappingBean>() {
        }.getType())).getMapping());
    }

    public KeyMapping(ArrayList<Mapping> mapping) {
        loadMappings(mapping);
    }

    public KeyMapping(int[] mapping) {
        ArrayList<Mapping> tmepMap = new ArrayList<Mapping>();
        for (int index = 0; index < mapping.length; index++) {
            // Entry i of the array is paired with the standard key at index i, so the array must
            // not be longer than STAND_MAPPING_KEY_DEFINE or the lookup throws.
            Mapping mappingItem = new Mapping(mapping[index], IKeyEventFilter.STAND_MAPPING_KEY_DEFINE[index]);
            tmepMap.add(mappingItem);
        }
        loadMappings(tmepMap);

    }

    /**
     * 读取映射数据
     *
     * @param mapping [{\"rawCode\":96,\"koCode\":96},{\"rawCode\":97,\"koCode\":97},{\"rawCode\":99,\"koCode\":99},{\"rawCode\":100,\"koCode\":100}]
     *
     */
    private void loadMappings(ArrayList<Mapping> mapping) {

        if (mapping != null) {
            for (int index = 0; index < mapping.size(); index++) {
                int kocode = mapping.get(index).getKoCode();
                int rawCode = mapping.get(index).getRawCode();
                // append falls back to put when keys are not increasing, so a repeated rawCode
                // keeps its last koCode.
                keyMap.append(rawCode, kocode);
            }
        }

        for (int index = 0; index < axisValues.length; index++) {
            axisValues[index] = 0f;
        }
        if (!TextUtils.isEmpty(SensorVersionUtil.getSensorSdkVersion())) {
            os = 2;
        }
    }

    @Override
    public final InputEvent convertEvent(InputEvent event) {

        InputEvent resultEvent = event;

        if (event instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) event;

            int kocode = keyMap.get(ke.getKeyCode());
            // Example: with 39 mapped to 96, a KeyEvent with code 39 becomes a new event with code
            // 96 and the same times, action, repeat count, meta state, device, scan code, flags
            // and source.
            if (kocode > 0) {
                resultEvent = new KeyEvent(ke.getDownTime(), ke.getEventTime(),
                        ke.getAction(), kocode, ke.getRepeatCount(),
                        ke.getMetaState(), ke.getDeviceId(), ke.getScanCode(),
                        ke.getFlags(), ke.getSource());
            } else {
                // unmapped select key is swallowed
                if (ke.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT) {

                    resultEvent = null;
                }
            }
        }

        if (event instanceof MotionEvent) {
            MotionEvent me = (MotionEvent) event;
            return me;
        }
        return resultEvent;
    }


    @Override
    public final String toString() {
        MappingBean bean = new MappingBean();
        bean.setDescriptor(descriptor);
        bean.setOs(os);
        bean.setName(name);
        ArrayList<Mapping> list = new ArrayList<Mapping>();
        // SparseIntArray keeps its keys sorted, so the mappings are written in ascending raw-code
        // order.
        for (int index = 0; index < keyMap.size(); index++) {
            int keyValue = keyMap.keyAt(index);
            list.add(new Mapping(keyValue, keyMap.get(keyValue)));
        }
        bean.setMapping(list);
        return new Gson().toJson(bean, new TypeToken<MappingBean>() {
        }.getType());
    }


}
