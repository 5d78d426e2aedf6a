/*
 * Shows LocaleStore locales in a list fragment. The first level lists languages. Picking a
 * language with more than one region swaps in a second instance of this fragment that lists those
 * regions. The parent locale field decides which level an instance shows, how its rows are labeled
 * and whether a header is set. Picks that end the walk go to the listener's onLocaleSelected.
 */
package com.garrobex.oobe.vzw.fragment;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.internal.app.LocaleHelper;
import com.android.internal.app.LocaleStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Lists the LocaleStore languages. A language with several regions lists its regions next, with
 * the language as header; any other pick is reported to the listener.
 */
public class VZWLocalePickerFragment extends ListFragment {

    public interface LocaleSelectedListener {
        void onLocaleSelected(LocaleStore.LocaleInfo locale);
        void setHeader(String content);
        void setHeaderInt(int id);
    }

    private Context mContext;
    private LocaleSelectedListener mListener;
    private LocaleStore.LocaleInfo mParentLocale;
    private boolean mTranslatedOnly;
    /**
     * Rows appear in this list's order, so a clicked position indexes it directly.
     */
    private List<LocaleStore.LocaleInfo> mLocales;

    public static VZWLocalePickerFragment createLanguagePicker(Context context,
            LocaleSelectedListener listener, boolean translatedOnly) {
        return createPicker(context, listener, null, translatedOnly, getLocales(context, null, translatedOnly));
    }

    /**
     * The caller computes the locale list before the fragment exists, so onViewCreated only labels
     * it.
     */
    private static VZWLocalePickerFragment createPicker(Context context, LocaleSelectedListener listener,
            LocaleStore.LocaleInfo parent, boolean translatedOnly, List<LocaleStore.LocaleInfo> locales) {
        VZWLocalePickerFragment fragment = new VZWLocalePickerFragment();
        fragment.mContext = context;
        fragment.mListener = listener;
        fragment.mParentLocale = parent;
        fragment.mTranslatedOnly = translatedOnly;
        fragment.mLocales = locales;
        return fragment;
    }

    private static List<LocaleStore.LocaleInfo> getLocales(Context context,
            LocaleStore.LocaleInfo parent, boolean translatedOnly) {
        // A null parent yields the top-level languages; a language as parent yields its regions.
        // The empty set leaves no locale out.
        List<LocaleStore.LocaleInfo> locales = new ArrayList<LocaleStore.LocaleInfo>(
                LocaleStore.getLevelLocales(context, new HashSet<String>(), parent, translatedOnly));
        // The comparator's second argument is true only at the region level.
        Collections.sort(locales, new LocaleHelper.LocaleInfoComparator(Locale.getDefault(), parent != null));
        return locales;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> names = new ArrayList<String>();
        for (LocaleStore.LocaleInfo info : mLocales) {
            // Languages show their full native name; regions show their native country name.
            names.add(mParentLocale == null ? info.getFullNameNative() : info.getFullCountryNameNative());
        }
        setListAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
        if (mParentLocale != null) {
            mListener.setHeader(mParentLocale.getFullNameNative());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        LocaleStore.LocaleInfo locale = mLocales.get(position);
        if (mParentLocale == null) {
            List<LocaleStore.LocaleInfo> regions = getLocales(mContext, locale, mTranslatedOnly);
            // A language with zero or one region is reported as picked right away. With two or
            // more regions, a region picker replaces this one.
            if (regions.size() > 1) {
                // The region picker goes into this fragment's container and onto the back stack,
                // so back returns to the language list.
                getFragmentManager().beginTransaction()
                        .replace(getId(), createPicker(mContext, mListener, locale, mTranslatedOnly, regions))
                        .addToBackStack(null)
                        .commit();
                return;
            }
        }
        mListener.onLocaleSelected(locale);
    }
}
