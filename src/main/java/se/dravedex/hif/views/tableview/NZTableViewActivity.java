/*
 * Shows one configured list screen whose rows come either from static row metadata or from a data
 * set filled in as data arrives. onCreate looks up the view and template metadata through the
 * builder, styles the list in initializeLayout, then picks one of two modes. In templated mode,
 * broadcasts and a background thread drive refreshList, which turns each data map into a
 * RowTemplateData and posts it to the row adapter on the UI thread. A row click pushes the next
 * screen through the hosting NZParentActivity, and in templated mode it passes the clicked row's
 * data along as that screen's previous data.
 */
package se.dravedex.hif.views.tableview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.broadcast.NZBroadcastListener;
import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.core.templates.NZTemplateXmlMetadata;
import se.dravedex.hif.NZChildFramework;
import se.dravedex.hif.NZChildReloadListener;
import se.dravedex.hif.NZInitializerActivity;
import se.dravedex.hif.NZParentActivity;
import se.dravedex.hif.R;

public class NZTableViewActivity extends Activity
        implements NZBroadcastListener, NZChildFramework, NZChildReloadListener {

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NZAppBuilder builder = NZInitializerActivity.getBuilder();
        String viewId = getIntent().getStringExtra(NZParentActivity.EXTRA_VIEWID);
        // Both lookups are cast without checks, so the view id must name table view metadata and
        // its template id must name template metadata, or onCreate throws.
        m_metadata = (NZTableViewXmlMetadata) builder.getViewMetadata(viewId);
        m_templateMetadata = (NZTemplateXmlMetadata) builder.getTemplateMetadata(m_metadata.getTemplateId());
        m_factory = new NZTableViewFactory(this, m_templateMetadata);

        // The extra is null when the screen was opened without previous data, for example from a
        // static row click; previousRow then stays null for the title template.
        m_previousData = (ArrayList<Map<String, String>>) (getIntent().getSerializableExtra(NZParentActivity.EXTRA_PREVIOUS_DATA));
        Map<String, String> previousRow = null;
        if (m_previousData != null && m_previousData.size() > 0)
            previousRow = m_previousData.get(0);

        setContentView(R.layout.tableview_main);
        this.setTitle(NZDataCenter.getContentFromTemplateStringAndData(m_metadata.getTitle(), previousRow));

        m_listView = (ListView) findViewById(R.id.list);

        initializeLayout();

        // Templated mode applies only when the factory reports a Row source and no static rows are
        // configured; any configured static rows win, and a Row source is switched to Static.
        if (m_factory.getSource() == NZTableViewFactory.Source.Row
                && m_metadata.getRowXmlMetadataGroup().isEmpty()) {
            m_adapter = new NZTableViewRowAdapter(m_factory);
            m_listView.setAdapter(m_adapter);

            m_listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 of the list is the header spacer added in initializeLayout, so
                    // list position 1 maps to adapter item 0.
                    handleOnTemplatedItemClicked(position - 1);
                }
            });

            // All three broadcasts go to broadcastReceived; they are unregistered there once the
            // data is complete or has failed, and again in onDestroy.
            NZBroadcastCenter.defaultCenter().registerListener("NZPartialInternalDataReady", this);
            NZBroadcastCenter.defaultCenter().registerListener("NZFullInternalDataReady", this);
            NZBroadcastCenter.defaultCenter().registerListener("NZInternalDataDownloadFailed", this);

            // The first fetch runs off the main thread; a null broadcast takes the non-final path
            // in broadcastReceived, and refreshList posts its results back through the list view.
            new Thread(new Runnable() {
                public void run() {
                    broadcastReceived(null, null);
                }
            }).start();
        }
        else {
            if (m_factory.getSource() == NZTableViewFactory.Source.Row) {
                m_factory.setSource(NZTableViewFactory.Source.Static);
            }

            final NZTableViewStaticAdapter adapter = new NZTableViewStaticAdapter(m_factory);
            // Static rows are shown in metadata order, so a clicked index is also an index into
            // getRowXmlMetadataGroup.
            adapter.setItemList(m_metadata.getRowXmlMetadataGroup());

            m_adapter = adapter;
            m_listView.setAdapter(m_adapter);

            m_listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleOnItemClicked(position - 1);
                }
            });
        }
    }

    private void initializeLayout() {

        float density = this.getResources().getDisplayMetrics().density;

        // Try to acquire and apply the background image or color
        final ImageView background = (ImageView) findViewById(R.id.listBackground);

        background.setBackgroundColor(m_templateMetadata.getTableBgColor());

        // The background color is set first and stays visible while no image is set; a cached
        // image is shown at once.
        final URL backgroundImage = m_templateMetadata.getTableBgImage();
        if (backgroundImage != null) {
            try {
                ByteBuffer resource = NZResourceCache.cache().getResourceFromVolatileCache(backgroundImage);
                final Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit());
                background.setImageBitmap(image);
            }
            catch (Exception e) {
                // Any failure to read or decode the cached copy starts a download instead; the
                // bitmap is decoded on the download callback's thread and only set on the view
                // through post, and a failed download leaves just the color.
                NZResourceDownloadManager.manager().enqueueDownload(backgroundImage,
                        new NZResourceDownloadListener() {
                    public void onDownloadFinish(URL resourceURL, ByteBuffer resource) {
                        final Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit());

                        background.post(new Runnable() {
                            public void run() {
                                background.setImageBitmap(image);
                            }
                        });
                    }
                    public void onDownloadFailure(Exception e) {}
                });
            }
        }


        TextView headerSpacer = new TextView(this);
        TextView footerSpacer = new TextView(this);

        float topMarginDp = 0f;
        float bottomMarginDp = 0f;

        // Edged style adds 10dp of padding at each side and a 10dp minimum at top and bottom; at
        // density 2.0 the padding is 20 px.
        if (m_templateMetadata.getTableStyle() == NZTemplateXmlMetadata.TableStyle.Edged) {
            m_listView.setPadding((int) (10f * density), 0, (int) (10f * density), 0);
            topMarginDp = 10f;
            bottomMarginDp = 10f;
        }

        // Only the margin on the aligned side is taken from the template. For example, an Edged
        // top-aligned table with a template top margin of 16 gets a 16dp header, while its footer
        // keeps the 10dp from the style.
        if (m_templateMetadata.getTableAlignment() == NZTemplateXmlMetadata.TableAlign.Bottom) {
            m_listView.setStackFromBottom(true);

            // Take the larger of the two margins, the padding or the margin
            if (bottomMarginDp < m_templateMetadata.getTableMarginBottom())
                bottomMarginDp = m_templateMetadata.getTableMarginBottom();
        }
        else {
            // Take the larger of the two margins, the padding or the margin
            if (topMarginDp < m_templateMetadata.getTableMarginTop())
                topMarginDp = m_templateMetadata.getTableMarginTop();
        }

        // Add spacer and set the top and bottom margins
        headerSpacer.setHeight((int) (topMarginDp * density));
        footerSpacer.setHeight((int) (bottomMarginDp * density));

        // The spacers are added as non-selectable, so tapping them does nothing, but they still
        // shift every item position by one.
        m_listView.addHeaderView(headerSpacer, null, false);
        m_listView.addFooterView(footerSpacer, null, false);

        // Set the selector
        m_listView.setSelector(m_factory.getRowSelector());
    }

    /**
     * Called on each registered broadcast and once from onCreate's thread with null arguments.
     */
    public void broadcastReceived(String broadcast, Object broadcaster) {

        // TODO: Consider consolidating broadcasts into a single one so that this gets easier
        refreshList();

        // The final broadcasts refresh once more and then unregister all three listeners, so this
        // activity ignores later data broadcasts. Other broadcasts refresh again only when no
        // refresh is marked as running.
        if (broadcast == "NZFullInternalDataReady"
                || broadcast == "NZInternalDataDownloadFailed") {
            refreshList();
            NZBroadcastCenter.defaultCenter().unregisterListener("NZPartialInternalDataReady", this);
            NZBroadcastCenter.defaultCenter().unregisterListener("NZFullInternalDataReady", this);
            NZBroadcastCenter.defaultCenter().unregisterListener("NZInternalDataDownloadFailed", this);
        }
        else if(!m_isRefreshing) {
            refreshList();
        }
    }

    /**
     * Reads the whole data set for this view's data id, using the previous screen's data as input,
     * and rebuilds the row list from scratch each time.
     */
    private void refreshList() {

        m_isRefreshing = true;
        NZDataCenter dataCenter = NZDataCenter.dataCenter();

        try {
            List<Map<String, String>> dataListFromDC =
                dataCenter.getDataSetWithDataIdAndData(m_metadata.getDataId(), m_previousData);

            final List<RowTemplateData> list = new ArrayList<RowTemplateData>();

            String content = m_templateMetadata.getTableRowContent();
            String subContent = m_templateMetadata.getTableRowSubContent();
            String imageContent = m_templateMetadata.getTableRowImageContent();

            for (Map<String, String> data : dataListFromDC) {
                RowTemplateData row = new RowTemplateData();

                // The row keeps its own copy of the data map, and the copy is what a click hands
                // to the next screen.
                row.customData = new HashMap<String, String>(data);
                row.content = NZDataCenter.getContentFromTemplateStringAndData(content, data);
                row.subContent = NZDataCenter.getContentFromTemplateStringAndData(subContent, data);
                try {
                    // If the filled-in image template is not a valid URL, imageContent stays null
                    // for that row and the rest of the row is still shown.
                    row.imageContent = new URL(NZDataCenter.getContentFromTemplateStringAndData(imageContent, data));
                }
                catch (MalformedURLException e) {
                    // TODO: Log an error?
                }
                list.add(row);
            }

            // The adapter is swapped on the UI thread because this method can run on the
            // background and broadcast threads.
            m_listView.post(new Runnable() {
                public void run() {
                    ((NZTableViewRowAdapter) m_adapter).setItemCursor(list);
                }
            });

        }
        catch (Exception e) {
            // On any failure the list keeps its last posted rows; m_isRefreshing is cleared below
            // in either case.
            e.printStackTrace();
        }
        m_isRefreshing = false;
    }

    /**
     * position is already corrected for the header, so it indexes the static row metadata
     * directly; the next screen gets an intent with no extras.
     */
    private void handleOnItemClicked(int position) {

        // The activity must be hosted by an NZParentActivity for this cast and for navigation to
        // work.
        NZParentActivity navigator = (NZParentActivity) getParent();
        Intent intent = new Intent();

        navigator.pushActivityToNavigation(m_metadata.getRowXmlMetadataGroup().get(position).getTarget(), intent);
    }

    private void handleOnTemplatedItemClicked(int position) {

        NZParentActivity navigator = (NZParentActivity) getParent();
        Intent intent = new Intent();

        // Get the data for the pressed key
        RowTemplateData rowTemplateData = (RowTemplateData) m_adapter.getItem(position);

        // Wrap the key data in a list and put that in the intent
        ArrayList<HashMap<String,String>> previousData = new ArrayList<HashMap<String,String>>();
        // A one-element list matches what onCreate expects: the next table view reads element 0
        // for its title and passes the whole list to its own data query.
        previousData.add(rowTemplateData.customData);
        intent.putExtra(NZParentActivity.EXTRA_PREVIOUS_DATA, previousData);

        // Every templated row leads to the same target from the view metadata; only the data
        // passed along differs.
        navigator.pushActivityToNavigation(m_metadata.getTarget(), intent);
    }

    /**
     * Returns false for every key without calling the Activity handling, so this activity reports
     * no key as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        return false;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Unregistering here covers the case where the screen closes before a final broadcast
        // arrives.
        NZBroadcastCenter.defaultCenter().unregisterListener("NZPartialInternalDataReady", this);
        NZBroadcastCenter.defaultCenter().unregisterListener("NZFullInternalDataReady", this);
        NZBroadcastCenter.defaultCenter().unregisterListener("NZInternalDataDownloadFailed", this);
    }

    /**
     * Redraws with the current items first, then fetches the data set again and posts the new
     * rows.
     */
    public void refreshView() {

        m_adapter.notifyDataSetChanged();
        refreshList();
    }

    public void reloadView() {

        // Reads the data set again.
        refreshList();
    }

    @Override
    public void onBackPressed() {
        // If the usual back handling fails, just finish the activity.
        try {
            // A failure in the default back handling falls back to finishing this activity
            // directly.
            super.onBackPressed();
        }
        catch (Exception e) {
            this.finish();
        }
    }

    /**
     * Holds one templated row: the text and image URL with the template filled in, plus a copy of
     * the raw data map.
     */
    public class RowTemplateData{

        String content;
        String subContent;
        URL imageContent;
        /**
         * Declared as HashMap rather than Map so it can be put into the intent's serializable
         * list.
         */
        HashMap<String, String> customData;
    }

    private ListView                    m_listView;
    private NZTableViewXmlMetadata      m_metadata;
    private List<Map<String, String>>   m_previousData;
    private NZTableViewFactory          m_factory;
    private BaseAdapter                 m_adapter;
    private NZTemplateXmlMetadata       m_templateMetadata;
    /**
     * Set only while refreshList runs; broadcastReceived reads it to skip its extra refresh during
     * a partial-data broadcast.
     */
    private boolean                     m_isRefreshing;
}
