/*
 * Copies a bean's property values into an activity's views through reflection, driven by a map
 * from property name to view id. load finds each value with getProperty, which looks for a public
 * "is" or "get" method whose name matches without regard to case, and then writes that value as
 * text or as an image. getPropertyNames lists the bean's public getter names with their prefix
 * removed.
 */
package com.evderio.app.andriod.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PropertiesAdapter {

    public static final String TAG = PropertiesAdapter.class.getSimpleName();

    private Map<String, Integer> mProperty_resid; // 实体属性和关联控件Id映射
    private Object mBean;
    private Activity mActivity;

    public PropertiesAdapter(Activity activity, Object bean, Map<String, Integer> property_resid) {
        mProperty_resid = property_resid;
        mBean = bean;
        mActivity = activity;
    }

    public void load() {

        for (Map.Entry<String, Integer> entry : mProperty_resid.entrySet()) {
            String property = entry.getKey();
            // Unboxes the id, so a null id in the map throws here.
            int resid = entry.getValue();
            Object res = getProperty(mBean, property);
            if (res == null) {
                // Ends the whole loop, not just this entry, so later properties are left unset.
                break;
            }

            View view = mActivity.findViewById(resid);
            if (view == null) {
                // Ids that are not in the activity's current layout are skipped.
                continue;
            }

            if (view instanceof TextView) {
                ((TextView)view).setText("" + res);
            } else if (view instanceof EditText) {
                ((EditText)view).setText("" + res);
            } else if (view instanceof Button) {
                ((Button)view).setText("" + res);
            } else if (view instanceof ImageView) {
                // Any other value type leaves the ImageView unchanged.
                if (res instanceof Integer) {
                    ((ImageView)view).setImageResource((Integer) res);
                } else if (res instanceof Drawable) {
                    ((ImageView)view).setImageDrawable((Drawable) res);
                } else if (res instanceof Bitmap) {
                    ((ImageView)view).setImageBitmap((Bitmap) res);
                }
            }
        }
    }

    public Object getProperty(Object bean, String prop) {
        Method[] methods = bean.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            // Matching is case-insensitive and takes the first hit in getMethods order; a matching
            // method that needs arguments throws in invoke, which is caught, and the search goes
            // on.
            if (method.getName().equalsIgnoreCase("is" + prop) || method.getName().equalsIgnoreCase("get" + prop)) {
                try {
                    Object obj = method.invoke(bean);
                    // A null from the getter becomes an empty string.
                    return obj == null ? "" : method.invoke(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // No usable getter also yields an empty string, so callers cannot tell a missing property
        // from an empty one.
        return "";
    }

    public List<String> getPropertyNames() {
        List<String> list = new ArrayList<String>();
        // Includes inherited public methods, so getClass gives "Class", which is filtered out
        // below.
        Method[] methods = mBean.getClass().getMethods();

        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String name = method.getName();
            // Any public method whose name starts with "is" or "get" is counted, so getName
            // becomes "Name" and isActive becomes "Active".
            if (name.startsWith("is")) {
                name = name.substring(2);
            } else if (name.startsWith("get")) {
                name = name.substring(3);
            } else {
                continue;
            }
            if (!name.equals("Class")) {
                list.add(name);
            }
        }

        return list;
    }
}
