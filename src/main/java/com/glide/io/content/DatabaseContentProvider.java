/*
 * Supplies ActiveAndroid's content provider with a database configuration, built from the
 * provider's own context, that registers LocalLog as its only model class.
 */
package com.glide.io.content;

import com.activeandroid.Configuration;
import com.activeandroid.content.ContentProvider;
import com.glide.io.logDNA.model.LocalLog;

public class DatabaseContentProvider extends ContentProvider {

    @Override
    public Configuration getConfiguration() {
        Configuration.Builder builder = new Configuration.Builder(getContext());
        builder.addModelClass(LocalLog.class);
        return builder.create();
    }
}
