/*
 * Checks every data-binding layout listed in DataBinderMapperImpl's key table. layouts() makes one
 * parameterized case per entry, named after the layout with its key's "layout/" prefix and "_0"
 * suffix stripped. Each case turns that name into its binding class name and inflates the layout
 * twice in a Host activity, first through DataBindingUtil.inflate and then through setContentView.
 * Both bindings must be of that class.
 */
package com.glide.io.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.DataBinderMapperImpl;
import com.glide.io.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Every layout DataBinderMapperImpl maps inflates through DataBindingUtil (inflate and setContentView)
 * into its generated binding.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DataBindingLayoutsTest {

    /**
     * setTheme comes before super.onCreate so the AppCompat theme is in place when AppCompat sets
     * up the window.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        List<Object[]> layouts = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.entrySet()) {
            // The key "layout/activity_main_0" loses its 7-character prefix and 2-character suffix
            // and gives "activity_main".
            String name = entry.getKey().substring("layout/".length(), entry.getKey().length() - "_0".length());
            layouts.add(new Object[]{name, entry.getValue()});
        }
        return layouts;
    }

    private final String name;
    private final int layoutId;

    public DataBindingLayoutsTest(String name, int layoutId) {
        this.name = name;
        this.layoutId = layoutId;
    }

    @Test
    public void inflatesIntoItsBinding() throws Exception {
        // "activity_main" splits into "activity" and "main" and becomes
        // com.glide.io.databinding.ActivityMainBindingImpl; two underscores in a row would give an
        // empty part and charAt(0) would throw.
        StringBuilder className = new StringBuilder("com.glide.io.databinding.");
        for (String part : name.split("_")) {
            className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        // A layout without such a class fails its case with ClassNotFoundException.
        Class<?> impl = Class.forName(className.append("BindingImpl").toString());

        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        ViewDataBinding inflated = DataBindingUtil.inflate(LayoutInflater.from(activity), layoutId, null, false);
        assertEquals(impl, inflated.getClass());
        // The root must hand back the same binding, so the binding is tied to the view it
        // inflated.
        assertSame(inflated, DataBindingUtil.getBinding(inflated.getRoot()));

        ViewDataBinding content = DataBindingUtil.setContentView(activity, layoutId);
        assertEquals(impl, content.getClass());
    }
}
