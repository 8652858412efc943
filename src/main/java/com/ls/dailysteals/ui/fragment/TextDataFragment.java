/*
 * Shows About, terms or FAQ text, chosen by the "type" argument. The RestfulFragment base fires
 * the request built by doRequestByType. Its loader reads provider rows filtered by the type name
 * and deserializes the first column's blob into a TextDataResource, which is kept in resource.
 * initViews then appends views into the container. About and terms get one group title followed by
 * a title and body cell per section. The FAQ gets a group title per section followed by question
 * and answer cells. Body text is given the EmailMovementMethod created in onAttach.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.element.Item;
import com.ls.dailysteals.core.rest.resource.element.Section;
import com.ls.dailysteals.core.rest.resource.element.Sections;
import com.ls.dailysteals.core.rest.resource.text.TextDataResource;
import com.ls.dailysteals.ui.activity.TextDataActivity;
import com.ls.dailysteals.ui.menu.MenuFilter;
import com.ls.dailysteals.ui.view.email.EmailMovementMethod;
import com.ls.dailysteals.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class TextDataFragment extends RestfulFragment {
    
    private static final String TAG = TextDataFragment.class.getSimpleName();

    private ViewGroup container;
    private ResourceType type;
    private TextDataResource resource;
    private EmailMovementMethod emailMovementMethod;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created in onAttach so it already exists when addCell assigns it to body views.
        emailMovementMethod = new EmailMovementMethod();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_data, container, false);
    }

    @Override
    protected void readArgs(Bundle args, Bundle savedInstanceState) {
        super.readArgs(args, savedInstanceState);
        if (args != null) {
            // valueOf throws if the "type" string is missing or is not a ResourceType name.
            type = ResourceType.valueOf(args.getString("type"));
        }
    }

    @Override
    protected MenuFilter getMenuFilter() {
        MenuFilter filter = new MenuFilter();
        // Reads the type from the hosting TextDataActivity rather than from the field, so the host
        // must be that activity. The settings menu is kept only for the FAQ.
        ResourceType type = ((TextDataActivity) getBaseActivity()).getType();
        if (type != ResourceType.FAQ) {
            filter.addTarget(R.menu.settings, MenuFilter.REMOVE);
        }
        return filter;
    }
    
    @Override
    protected int getTitle() {
        // Any type other than About, TOS or FAQ yields -1.
        int title = -1;
        switch (type) {
        case About:
            title = R.string.pref_about;
            break;
        case TOS:
            title = R.string.terms_and_conditions;
            break;
        case FAQ:
            title = R.string.faq;
            break;
        default:
            break;
        }
            
        return title;
    }

    @Override
    protected void findViews(View view) {
        container = (ViewGroup) view.findViewById(R.id.container);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // At view creation resource is still null, so nothing is built until the loader calls this
        // again with data.
        if (resource != null) {
            switch (type) {
            case About:
            case TOS:
                initTextDataList();
                break;
                
            case FAQ:
                initFaq();
                break;

            default:
                break;
            }
        }
    }
    
    private void initTextDataList() {
        Sections sections = resource.getSections();
        addCellTitle(sections.getTitle());
        int size = sections.size();
        for (int i = 0; i < size; i++) {
            Section section = sections.getSection(i);
            addCell(section.getTitle().getText(), section.getBody().getText());
        }
    }
    
    private void initFaq() {
        Sections sections = resource.getSections();
        int sectionsCount = sections.size();
        for (int s = 0; s < sectionsCount; s++) {
            Section section = sections.getSection(s);
            addCellTitle(section.getTitle().getText());
            for (Item item : section.getItems()) {
                addCell(item.getQuestion().getText(), item.getAnswer().getText());
            }
        }
    }
    
    private void addCell(String title, String body) {
        // Inflated without a parent; container.addView attaches it, so each call appends another
        // row.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_text_data_simple, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvBody = (TextView) view.findViewById(R.id.body);
        tvTitle.setText(title);
        tvBody.setText(body);
        tvBody.setMovementMethod(emailMovementMethod);
        container.addView(view);
    }
    
    private void addCellTitle(String title) {
        // Null or empty titles add no header row.
        if (title != null && !title.equals("")) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_text_data_group_title, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            tvTitle.setText(title);
            container.addView(view);
        }
    }

    @Override
    protected RestfulRequest getBaseResourceRequest() {
        return new RestfulRequest() {
            @Override
            public long doRequest() {
                return doRequestByType();
            }

            @Override
            public int eventType() {
                return 2;
            }
        };
    }

    @Override
    protected ResourceLoaderBase getResourceLoader() {
        return new ResourceLoader();
    }
    
    private long doRequestByType() {
        long taskId = 0;
        // Any type outside the three supported ones throws IllegalArgumentException.
        switch (type) {
        case About:
            taskId = serviceHelper.getAbout();
            break;

        case TOS:
            taskId = serviceHelper.getTOS();
            break;

        case FAQ:
            taskId = serviceHelper.getFAQ();
            break;

        default:
            throw new IllegalArgumentException("type");
        }
        return taskId;
    }
    
    private class ResourceLoader extends ResourceLoaderBase {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
            // The selection is built from the type name, so About, TOS and FAQ each read their own
            // row.
            return new CursorLoader(getActivity(), TextDataResource.CONTENT_URI, 
                    DSProviderData.MetaDataQuery.PROJECTION,
                    DSProviderData.MetaDataQuery.SELECTION(type.name()), null, null);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> cursorLoader, Cursor cursor) {
            if (getActivity() != null && cursor != null) {
                // The resource == null guard means only the first successful load builds the
                // views. Later cursor updates would otherwise append duplicate cells.
                if (cursor.getCount() > 0 && resource == null && cursor.moveToNext()) {
                    // the serialized resource is the first column of the projection
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        resource = readResource(data);
                        // initViews is called directly with no saved state, because the views
                        // already exist when data arrives after they were created.
                        initViews(getView(), null);
                    }
                }
                
                // Reports whether the provider held any row for this type.
                return cursor.getCount() > 0;
            }
            return true;
        }
        
        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {

        }
        
        /**
         * Any read failure is logged and null is returned, leaving resource null so the next load
         * can try again.
         */
        private TextDataResource readResource(byte[] data) {
            TextDataResource resource = null;
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(new ByteArrayInputStream(data));
                resource = (TextDataResource) ois.readObject();
            } catch (IOException e) {
                Logger.warn(TAG, "readTextData", e);
            } catch (ClassNotFoundException e) {
                Logger.warn(TAG, "readTextData", e);
            }
            return resource;
        }
    }

}
