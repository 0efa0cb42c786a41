/*
 * Binds a list of row data to table rows built by NZTableViewFactory. getView reuses or creates a
 * row, fills in its text and image, and picks a background from the row's position in the list.
 * Images come from the shared volatile cache when decoding succeeds; otherwise the row shows a
 * spinner and a background thread enqueues a download whose callbacks post back through View.post.
 * The URL stored in the ImageView tag ties a finished download to a view that still wants that
 * image, and maps keyed by position, replaced on every setItemCursor, locate the current view for
 * that position.
 */
package se.dravedex.hif.views.tableview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.hif.R;

public class NZTableViewRowAdapter extends BaseAdapter
{
    /**
     * Null until setItemCursor is called; getCount reports 0 in the meantime, so an AdapterView
     * requests no rows.
     */
    private List<NZTableViewActivity.RowTemplateData> m_list;
    
    private NZTableViewFactory   m_factory;
    
    public NZTableViewRowAdapter(final NZTableViewFactory  factory)
    {
        m_factory = factory;
    }
    
    /**
     * The view maps are replaced too, so a download still under way reaches only the rows that
     * the new list binds.
     */
    public void  setItemCursor(final List<NZTableViewActivity.RowTemplateData>  list)
    {
        m_list = list;
        m_imageMap = Collections.synchronizedMap(new HashMap<Integer, ImageView>());
        m_progressMap = Collections.synchronizedMap(new HashMap<Integer, View>());
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return m_list != null ? m_list.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null while no list has been set.
        return m_list != null ? m_list.get(position): null;
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are the positions, so an id names the same item only while the list stays
        // unchanged.
        return  position;
    }

    /**
     * volatile because download callbacks on other threads read these fields while setItemCursor
     * swaps in new maps; the synchronized wrappers order the puts from getView against the gets
     * from those callbacks.
     */
    private volatile Map<Integer, ImageView> m_imageMap;
    private volatile Map<Integer, View>  m_progressMap;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view already carries the ItemLookup tag that createRow set.
        if (convertView == null)
            convertView = m_factory.createRow();
        
        final NZTableViewFactory.ItemLookup  items = (NZTableViewFactory.ItemLookup)convertView.getTag();
        
        final NZTableViewActivity.RowTemplateData  data = m_list.get(position);
        
        // The ImageView tag holds the URL that the view currently shows or is fetching.
        final URL  backgroundImage = data.imageContent;
        if (backgroundImage != null)
        {
            // These maps are keyed by position. A later bind of the same position overwrites
            // them, so a finished download targets the newest view for that position, also when
            // that bind left the row as it was.
            m_imageMap.put(position, items.image);
            m_progressMap.put(position, items.progress);
            
            // When a recycled view already has this URL as its tag, the image is either shown or
            // on its way, so nothing is reloaded.
            if (items.image.getTag() == null || !backgroundImage.equals(items.image.getTag()))
            {
                items.image.setTag(backgroundImage);
                try
                {
                    
                    // Any exception here, whether from the cache lookup, the buffer or the decode,
                    // sends the row down the download path below.
                    ByteBuffer resource = NZResourceCache.cache().getResourceFromVolatileCache(backgroundImage);
                    // Decodes bytes 0 through limit() of the buffer's backing array.
                    Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit());
                    items.image.setImageBitmap(image);
                    items.progress.setVisibility(View.GONE);
                }
                catch (Exception err)
                {
                    err.printStackTrace();
                    items.image.setImageBitmap(null);
                    items.progress.setVisibility(View.VISIBLE);

                    // The listener changes views only through View.post, which runs each change on
                    // the view's UI thread whichever thread delivers the callback.
                    new Thread( new Runnable() {
                        @Override
                        public void run()
                        {
                            NZResourceDownloadManager.manager().enqueueDownload(
                                    backgroundImage, new NZResourceDownloadListener()
                            {
                                @Override
                                public void onDownloadFinish(URL resourceURL, ByteBuffer resource)
                                {
                                    try
                                    {
                                        final Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit());
                                        // The view is looked up by position when the download
                                        // finishes, so it is the one the latest bind stored, which
                                        // may be a different recycled view from the one that
                                        // started the download.
                                        final ImageView imageView = m_imageMap.get(position);
                                        final View progress = m_progressMap.get(position);
                                        
                                        imageView.post( new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                // A view whose tag now holds a different URL is left
                                                // alone, and the decoded bitmap is released.
                                                if (backgroundImage.equals(imageView.getTag()))
                                                {
                                                    imageView.setImageBitmap(image);
                                                    progress.setVisibility(View.GONE);
                                                }
                                                else
                                                {
                                                    // the view was reused for another image
                                                    image.recycle();
                                                }
                                            }});
                                        
                                    }
                                    catch(Exception  err)
                                    {
                                        // Decode errors, and a missing map entry that leaves
                                        // imageView null, end here and leave the spinner shown.
                                        err.printStackTrace();
                                    }
                                }
                                
                                // On failure the spinner ends, and the cleared tag lets the
                                // row's next bind try the image again.
                                @Override
                                public void onDownloadFailure(Exception err)
                                {
                                    // Unlike onDownloadFinish, this uses the ImageView captured at
                                    // bind time rather than the map entry.
                                    items.image.post( new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            if (backgroundImage.equals(items.image.getTag()))
                                            {
                                                items.image.setTag(null);
                                                items.progress.setVisibility(View.GONE);
                                            }
                                        }});
                                }});
                        }}).start();
                }
            }
        }
        else
        {
            // A row with no image URL shows the bundled default image; clearing the tag makes a
            // later bind of any URL into this view load it.
            items.image.setImageResource(R.drawable.default_image);
            items.image.setTag(null);
            items.progress.setVisibility(View.GONE);
        }

        // text properties
        String content = data.content;
        // A null or empty title hides the TextView and clears its text, so a recycled view shows
        // no stale title.
        if (content != null && content.length() > 0)
        {
            items.content.setText(content);
            items.content.setVisibility(View.VISIBLE);
        }
        else
        {
            items.content.setText("");
            items.content.setVisibility(View.GONE);
        }

        String subcontent = data.subContent;
        if (subcontent != null && subcontent.length() > 0)
        {
            // With a subtitle, the title sits at the bottom of its area above the subtitle;
            // without one, it is centred vertically.
            items.content.setGravity(Gravity.BOTTOM);
            items.subcontent.setText(subcontent);
            items.subcontent.setVisibility(View.VISIBLE);
        }
        else
        {
            items.content.setGravity(Gravity.CENTER_VERTICAL);
            items.subcontent.setText("");
            items.subcontent.setVisibility(View.GONE);
        }
        
        // The position picks the background shape: with 3 rows, 0 is the top, 1 the middle and 2
        // the bottom; with 1 row, position 0 is both first and last and gets the one-row
        // background.
        boolean  isFirst = position == 0;
        boolean  isLast  = position == (getCount()-1);
        
        // Each bind calls the factory, which builds new drawables and a new state list on every
        // call.
        if      ( !isFirst &&  !isLast ) convertView.setBackgroundDrawable(m_factory.getMiddleRowBackground());
        else if ( !isFirst &&  isLast  ) convertView.setBackgroundDrawable(m_factory.getBottomRowBackground());
        else if (  isFirst && !isLast  ) convertView.setBackgroundDrawable(m_factory.getTopRowBackground());
        else                             convertView.setBackgroundDrawable(m_factory.getOneRowBackground());

        return convertView;
    }
}
