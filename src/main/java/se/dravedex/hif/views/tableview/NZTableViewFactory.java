/*
 * Builds the look of rows in a grouped table: background drawables for each row position and the
 * inflated row view itself. The constructor takes the template (an empty one when none is given),
 * picks the data source and calls buildResources, which fills the eight background fields and the
 * selector in one pass. Each of the four get*RowBackground methods rebuilds the normal and pressed
 * drawables for one row position, overwrites the matching field pair, and wraps the pair in a new
 * StateListDrawable. The row adapter calls one of these methods for every row it binds. createRow
 * inflates a row, applies the template's sizes and text colors, and stores an ItemLookup in the
 * view's tag for the adapter to read back.
 */
package se.dravedex.hif.views.tableview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.dravedex.core.templates.NZTemplateXmlMetadata;
import se.dravedex.hif.R;

public class NZTableViewFactory
{
    /**
     * Holds the child views of one inflated row so the adapter can bind data without repeating
     * findViewById; createRow fills image, progress, content and subcontent and sets the lookup as
     * the row view's tag.
     */
    public class ItemLookup
    {
        ImageView image;
        View progress;
        TextView  content;
        TextView  subcontent;
        View[]    columns;
    }
    
    
    /**
     * Matches a row only while it is both pressed and enabled; it is the selected entry of every
     * state list built in this class.
     */
    public final static int[] SelectState = {
        android.R.attr.state_pressed,
        android.R.attr.state_enabled};
    
    /**
     * The negative attribute id means "not pressed", so this spec and SelectState never match the
     * same state.
     */
    public final static int[] NormalState = {
        -android.R.attr.state_pressed};

    /**
     * Fallback row colors used when the template returns 0: white normally, dark grey while
     * pressed.
     */
    public static final int BG_COLOR_NORMAL = 0xFFFFFFFF;
    public static final int BG_COLOR_SELECT = 0xFF555555;
    
    /**
     * Color of the outline, one dp wide and scaled by density, drawn around rows in the Edged
     * style.
     */
    public static final int BORDER_COLOR    = 0xFFAAAAAA;
    
    /**
     * Fallback title and subtitle colors used when the template value is 0: black normally, and
     * white while pressed so the text stands out on BG_COLOR_SELECT.
     */
    public static final int TEXT_COLOR_NORMAL = 0xFF000000;
    public static final int TEXT_COLOR_SELECT = 0xFFFFFFFF;
    
    /**
     * Row height in dp used when the template gives 0 or a negative height; createRow scales it by
     * density, so 44 becomes 88 px at density 2.0.
     */
    private static final float DEFAULT_TABLE_ROW_HEIGHT = 44;
    
    /**
     * Where row data comes from. The constructor only ever picks Row or Static, so Column is set
     * only through setSource.
     */
    public enum Source
    {
        Static,
        Row,
        Column,
    }
    
    public Source  getSource()
    {
        return m_source;
    }
    
    public void  setSource(Source  source)
    {
        m_source = source;
    }
    
    /**
     * Set by the constructor from the template and replaceable through setSource; within this
     * class only getSource reads it.
     */
    protected Source  m_source;
    protected LayoutInflater  m_inflater;
    protected Context m_context;
    
    protected NZTemplateXmlMetadata m_template;

    /**
     * A null metadata is replaced by a default NZTemplateXmlMetadata, so every later template
     * getter has an object to call. buildResources runs last because it needs both m_template and
     * m_context.
     */
    public NZTableViewFactory(final Context context, final NZTemplateXmlMetadata metadata)
    {
        if (metadata != null)
            m_template = metadata;
        else
            m_template = new NZTemplateXmlMetadata();

        m_context =  context;
        
        // The inflater comes from the given context and is kept for every createRow call.
        m_inflater = LayoutInflater.from(m_context);

        // The Row source is chosen when any one of the row content, subcontent or image content
        // strings is non-empty; null and empty strings both count as absent.
        if (
                (m_template.getTableRowContent() != null 
                && m_template.getTableRowContent().length() > 0)
            ||  (m_template.getTableRowSubContent() != null 
                && m_template.getTableRowSubContent().length() > 0)
            ||  (m_template.getTableRowImageContent() != null 
                && m_template.getTableRowImageContent().length() > 0)
           )
        {
            m_source = Source.Row;
        }
        else
        {
            m_source = Source.Static;
        }
        
        buildResources();
    }
    
    /**
     * Builds fresh drawables for the first row of a table that has more than one row. It stores
     * them in m_rowTopBg and m_rowTopBgSel, replacing those made by buildResources, and returns
     * them as a new state list.
     */
    public Drawable getTopRowBackground()
    {
        // Density converts template dp values to pixels; for example, a radius of 10 at density
        // 1.5 gives 15 px.
        float  density = m_context.getResources().getDisplayMetrics().density;
        
        int    n_color = m_template.getTableRowBgColor();
        int    s_color = m_template.getTableRowBgColorSel();
        
        // A template color of 0 means unset and selects the default, so a fully transparent
        // 0x00000000 cannot be chosen through the template.
        n_color = n_color == 0 ? BG_COLOR_NORMAL : n_color;
        s_color = s_color == 0 ? BG_COLOR_SELECT : s_color;

        Drawable  d_n_Bg = null;
        Drawable  d_s_Bg = null;
       
        // Only the Edged style gets rounded, outlined shapes; any other style value takes the flat
        // branch.
        if (m_template.getTableStyle() == NZTemplateXmlMetadata.TableStyle.Edged)
        {
            float  radius  = m_template.getTableRowCornerRadius();            
            float  border  = 1;
            
            // The radius is raised to at least 8 dp before scaling: a template radius of 0 at
            // density 2.0 gives 16 px, and a radius of 12 gives 24 px.
            radius = (radius < 8 ? 8 : radius) * density;
            border = border * density;
            
            // RoundRectShape reads the eight values as x/y radius pairs for the top-left,
            // top-right, bottom-right and bottom-left corners, so only the top corners are rounded
            // here.
            float[] outer = {radius,radius,radius,radius,  0,0,0,0};
            // The outline is a ring. The RectF insets the left, top and right sides by the border
            // width but not the bottom, so the top row draws no bottom line and the next row's top
            // line separates the two. Passing outer again as the inner radii keeps the inner edge
            // parallel to the rounded outer edge.
            ShapeDrawable  d_border = new ShapeDrawable(new RoundRectShape(outer, new RectF(border, border, border, 0), outer));
            d_border.getPaint().setColor(BORDER_COLOR);

            ShapeDrawable n_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            n_rowBg.getPaint().setColor(n_color);
            
            ShapeDrawable s_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            s_rowBg.getPaint().setColor(s_color);

            // LayerDrawable paints in array order, so the fill goes first and the outline stays
            // visible over both colors; both layer lists share one d_border instance.
            d_n_Bg = new LayerDrawable(new Drawable[] { n_rowBg, d_border });
            d_s_Bg = new LayerDrawable(new Drawable[] { s_rowBg, d_border });
        }
        else
        {
            // Flat style: plain rectangles with no outline and no rounding.
            ShapeDrawable n_rowBg = new ShapeDrawable(new RectShape());            
            n_rowBg.getPaint().setColor(n_color);            
            d_n_Bg = n_rowBg;
            
            ShapeDrawable s_rowBg = new ShapeDrawable(new RectShape());
            s_rowBg.getPaint().setColor(s_color);            
            d_s_Bg = s_rowBg;
        }
        m_rowTopBg    = d_n_Bg;
        m_rowTopBgSel = d_s_Bg;
        
        // A pressed-and-enabled row shows the selected drawable; any state that is not pressed
        // shows the normal one.
        StateListDrawable backgrounds = new StateListDrawable();
        backgrounds.addState(SelectState,    m_rowTopBgSel);        
        backgrounds.addState(NormalState,    m_rowTopBg);

        return backgrounds;
    }

    /**
     * Same construction as the top-row method, but with square corners on every side. The outline
     * still leaves out the bottom edge, so stacked middle rows share single separator lines.
     */
    public Drawable getMiddleRowBackground()
    {
        float  density = m_context.getResources().getDisplayMetrics().density;
        
        int    n_color = m_template.getTableRowBgColor();
        int    s_color = m_template.getTableRowBgColorSel();
        
        n_color = n_color == 0 ? BG_COLOR_NORMAL : n_color;
        s_color = s_color == 0 ? BG_COLOR_SELECT : s_color;

        Drawable  d_n_Bg = null;
        Drawable  d_s_Bg = null;
       
        if (m_template.getTableStyle() == NZTemplateXmlMetadata.TableStyle.Edged)
        {
            float  radius  = m_template.getTableRowCornerRadius();            
            float  border  = 1;
            
            radius = (radius < 8 ? 8 : radius) * density;
            border = border * density;
            
            // All radii are zero, so this outline is a square ring that is open at the bottom.
            float[] outer = {0,0,0,0,  0,0,0,0};

            ShapeDrawable d_border = new ShapeDrawable(new RoundRectShape(outer, new RectF(border, border, border, 0), outer));
            d_border.getPaint().setColor(BORDER_COLOR);

            // The fills are plain rectangles; only the outline uses RoundRectShape, for its inset
            // ring.
            ShapeDrawable n_rowBg = new ShapeDrawable(new RectShape());
            n_rowBg.getPaint().setColor(n_color);
            
            ShapeDrawable s_rowBg = new ShapeDrawable(new RectShape());
            s_rowBg.getPaint().setColor(s_color);

            d_n_Bg = new LayerDrawable(new Drawable[] { n_rowBg, d_border });            
            d_s_Bg = new LayerDrawable(new Drawable[] { s_rowBg, d_border });            
        }
        else
        {
            ShapeDrawable n_rowBg = new ShapeDrawable(new RectShape());
            n_rowBg.getPaint().setColor(n_color);            
            d_n_Bg = n_rowBg;
            
            ShapeDrawable s_rowBg = new ShapeDrawable(new RectShape());
            s_rowBg.getPaint().setColor(s_color);            
            d_s_Bg = s_rowBg;
        }
        m_rowMidBg    = d_n_Bg;
        m_rowMidBgSel = d_s_Bg;
        
        StateListDrawable backgrounds = new StateListDrawable();
        backgrounds.addState(SelectState,    m_rowMidBgSel);        
        backgrounds.addState(NormalState,    m_rowMidBg);

        return backgrounds;
    }

    /**
     * Builds the last row of a table with more than one row: rounded bottom corners and an outline
     * closed on all four sides, since no row follows to draw the bottom line. It also replaces
     * m_rowSelector with a new transparent PaintDrawable that has no corner radius.
     */
    public Drawable getBottomRowBackground()
    {
        float  density = m_context.getResources().getDisplayMetrics().density;
        
        int    n_color = m_template.getTableRowBgColor();
        int    s_color = m_template.getTableRowBgColorSel();
        
        n_color = n_color == 0 ? BG_COLOR_NORMAL : n_color;
        s_color = s_color == 0 ? BG_COLOR_SELECT : s_color;
        
        m_rowSelector = new PaintDrawable(Color.TRANSPARENT);

        Drawable  d_n_Bg = null;
        Drawable  d_s_Bg = null;
       
        if (m_template.getTableStyle() == NZTemplateXmlMetadata.TableStyle.Edged)
        {
            float  radius  = m_template.getTableRowCornerRadius();            
            float  border  = 1;
            
            radius = (radius < 8 ? 8 : radius) * density;
            border = border * density;
            
            // Only the bottom-right and bottom-left pairs carry the radius.
            float[] outer = {0,0,0,0,  radius,radius,radius,radius};

            // All four insets are set, so this outline includes the bottom edge that top and
            // middle rows leave out.
            ShapeDrawable d_border = new ShapeDrawable(new RoundRectShape(outer, new RectF(border, border, border, border), outer));
            d_border.getPaint().setColor(BORDER_COLOR);
            
            ShapeDrawable n_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            n_rowBg.getPaint().setColor(n_color);
            
            ShapeDrawable s_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            s_rowBg.getPaint().setColor(s_color);

            d_n_Bg = new LayerDrawable(new Drawable[] { n_rowBg, d_border });
            d_s_Bg = new LayerDrawable(new Drawable[] { s_rowBg, d_border });
            m_rowBotBg    = d_n_Bg;
            m_rowBotBgSel = d_s_Bg;
        }
        else
        {
            ShapeDrawable n_rowBg = new ShapeDrawable(new RectShape());
            n_rowBg.getPaint().setColor(n_color);            
            d_n_Bg = n_rowBg;
            
            ShapeDrawable s_rowBg = new ShapeDrawable(new RectShape());
            s_rowBg.getPaint().setColor(s_color);            
            d_s_Bg = s_rowBg;
            m_rowBotBg    = d_n_Bg;
            m_rowBotBgSel = d_s_Bg;
        }
        
        StateListDrawable backgrounds = new StateListDrawable();
        backgrounds.addState(SelectState,    m_rowBotBgSel);        
        backgrounds.addState(NormalState,    m_rowBotBg);

        return backgrounds;
    }

    /**
     * Background for a table with exactly one row: every corner is rounded and the outline is
     * closed, combining the top and bottom shapes.
     */
    public Drawable getOneRowBackground()
    {
        float  density = m_context.getResources().getDisplayMetrics().density;
        
        int    n_color = m_template.getTableRowBgColor();
        int    s_color = m_template.getTableRowBgColorSel();
        
        n_color = n_color == 0 ? BG_COLOR_NORMAL : n_color;
        s_color = s_color == 0 ? BG_COLOR_SELECT : s_color;

        Drawable  d_n_Bg = null;
        Drawable  d_s_Bg = null;
       
        if (m_template.getTableStyle() == NZTemplateXmlMetadata.TableStyle.Edged)
        {
            float  radius  = m_template.getTableRowCornerRadius();            
            float  border  = 1;
            
            radius = (radius < 8 ? 8 : radius) * density;
            border = border * density;
            
            float[] outer = {radius,radius,radius,radius,  radius,radius,radius,radius};

            // Inset on all four sides, like the bottom row.
            ShapeDrawable d_border = new ShapeDrawable(new RoundRectShape(outer, new RectF(border, border, border, border), outer));
            d_border.getPaint().setColor(BORDER_COLOR);
            
            ShapeDrawable n_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            n_rowBg.getPaint().setColor(n_color);
            
            ShapeDrawable s_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            s_rowBg.getPaint().setColor(s_color);

            d_n_Bg = new LayerDrawable(new Drawable[] { n_rowBg, d_border });
            d_s_Bg = new LayerDrawable(new Drawable[] { s_rowBg, d_border });
        }
        else
        {
            ShapeDrawable n_rowBg = new ShapeDrawable(new RectShape());
            n_rowBg.getPaint().setColor(n_color);            
            d_n_Bg = n_rowBg;
            
            ShapeDrawable s_rowBg = new ShapeDrawable(new RectShape());
            s_rowBg.getPaint().setColor(s_color);            
            d_s_Bg = s_rowBg;
        }
        m_rowOneBg    = d_n_Bg;
        m_rowOneBgSel = d_s_Bg;
        
        StateListDrawable backgrounds = new StateListDrawable();
        backgrounds.addState(SelectState,    m_rowOneBgSel);        
        backgrounds.addState(NormalState,    m_rowOneBg);

        return backgrounds;
    }

    /**
     * Returns either the transparent selector made by buildResources, which carries the Edged
     * corner radius, or the plain one a later getBottomRowBackground call put in its place.
     */
    public Drawable getRowSelector()
    {
        return m_rowSelector;
    }
        
    /**
     * Precomputes all four row positions and the selector in one pass, in the order middle, top,
     * bottom, one, reusing the same local variables for each. The constructor calls it, so every
     * background field is set before any getter runs.
     */
    void buildResources()
    {
        float  density = m_context.getResources().getDisplayMetrics().density;
        
        int    n_color = m_template.getTableRowBgColor();
        int    s_color = m_template.getTableRowBgColorSel();
        
        n_color = n_color == 0 ? BG_COLOR_NORMAL : n_color;
        s_color = s_color == 0 ? BG_COLOR_SELECT : s_color;
        
        // The selector draws nothing, so press feedback comes only from the SelectState entries of
        // the row backgrounds.
        m_rowSelector = new PaintDrawable(Color.TRANSPARENT);

        Drawable  d_n_Bg = null;
        Drawable  d_s_Bg = null;
       
        if (m_template.getTableStyle() == NZTemplateXmlMetadata.TableStyle.Edged)
        {
            float  radius  = m_template.getTableRowCornerRadius();            
            float  border  = 1;
            
            radius = (radius < 8 ? 8 : radius) * density;
            border = border * density;
            
            // Middle-row shapes first: square corners and an outline that is open at the bottom.
            float[] outer = {0,0,0,0,  0,0,0,0};

            ShapeDrawable d_border = new ShapeDrawable(new RoundRectShape(outer, new RectF(border, border, border, 0), outer));
            d_border.getPaint().setColor(BORDER_COLOR);

            ShapeDrawable n_rowBg = new ShapeDrawable(new RectShape());
            n_rowBg.getPaint().setColor(n_color);
            
            ShapeDrawable s_rowBg = new ShapeDrawable(new RectShape());
            s_rowBg.getPaint().setColor(s_color);

            d_n_Bg = new LayerDrawable(new Drawable[] { n_rowBg, d_border });            
            d_s_Bg = new LayerDrawable(new Drawable[] { s_rowBg, d_border });            
            
            m_rowMidBg    = d_n_Bg;
            m_rowMidBgSel = d_s_Bg;
            
            // Top row: outer is replaced with rounded top corners, and the outline stays open at
            // the bottom.
            outer = new float []{radius,radius,radius,radius,  0,0,0,0};

            d_border = new ShapeDrawable(new RoundRectShape(outer, new RectF(border, border, border, 0), outer));
            d_border.getPaint().setColor(BORDER_COLOR);
            
            n_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            n_rowBg.getPaint().setColor(n_color);
            
            s_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            s_rowBg.getPaint().setColor(s_color);

            d_n_Bg = new LayerDrawable(new Drawable[] { n_rowBg, d_border });
            d_s_Bg = new LayerDrawable(new Drawable[] { s_rowBg, d_border });
            
            m_rowTopBg    = d_n_Bg;
            m_rowTopBgSel = d_s_Bg;

            // Bottom row: rounded bottom corners and a closed outline.
            outer = new float []{0,0,0,0,  radius,radius,radius,radius};

            d_border = new ShapeDrawable(new RoundRectShape(outer, new RectF(border, border, border, border), outer));
            d_border.getPaint().setColor(BORDER_COLOR);
            
            n_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            n_rowBg.getPaint().setColor(n_color);
            
            s_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            s_rowBg.getPaint().setColor(s_color);

            d_n_Bg = new LayerDrawable(new Drawable[] { n_rowBg, d_border });
            d_s_Bg = new LayerDrawable(new Drawable[] { s_rowBg, d_border });

            m_rowBotBg    = d_n_Bg;
            m_rowBotBgSel = d_s_Bg;
            
            // Single row: every corner rounded and a closed outline; the selector then gets the
            // same corner radius.
            outer = new float []{radius,radius,radius,radius,  radius,radius,radius,radius};

            d_border = new ShapeDrawable(new RoundRectShape(outer, new RectF(border, border, border, border), outer));
            d_border.getPaint().setColor(BORDER_COLOR);
            
            n_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            n_rowBg.getPaint().setColor(n_color);
            
            s_rowBg = new ShapeDrawable(new RoundRectShape(outer, null, null));
            s_rowBg.getPaint().setColor(s_color);

            d_n_Bg = new LayerDrawable(new Drawable[] { n_rowBg, d_border });
            d_s_Bg = new LayerDrawable(new Drawable[] { s_rowBg, d_border });

            m_rowOneBg    = d_n_Bg;
            m_rowOneBgSel = d_s_Bg;

            ((PaintDrawable)m_rowSelector).setCornerRadius(radius);
            
        }
        else
        {
            // A single normal drawable and a single pressed drawable serve every position here,
            // and the selector keeps square corners.
            ShapeDrawable n_rowBg = new ShapeDrawable(new RectShape());
            n_rowBg.getPaint().setColor(n_color);            
            d_n_Bg = n_rowBg;
            // all row positions share the same flat background
            m_rowMidBg    = d_n_Bg;
            m_rowTopBg    = d_n_Bg;
            m_rowBotBg    = d_n_Bg;
            m_rowOneBg    = d_n_Bg;
            
            ShapeDrawable s_rowBg = new ShapeDrawable(new RectShape());
            s_rowBg.getPaint().setColor(s_color);            
            d_s_Bg = s_rowBg;
            m_rowMidBgSel = d_s_Bg;
            m_rowTopBgSel = d_s_Bg;
            m_rowBotBgSel = d_s_Bg;
            m_rowOneBgSel = d_s_Bg;
        }
    }
    
    /**
     * Normal and pressed backgrounds for each row position. buildResources fills all of them, and
     * each get*RowBackground call replaces its own pair with new instances.
     */
    private Drawable   m_rowTopBg;
    private Drawable   m_rowTopBgSel;

    private Drawable   m_rowMidBg;
    private Drawable   m_rowMidBgSel;

    private Drawable   m_rowBotBg;
    private Drawable   m_rowBotBgSel;

    private Drawable   m_rowOneBg;
    private Drawable   m_rowOneBgSel;

    private Drawable   m_rowSelector;

    /**
     * Inflates one row with no parent, so the root's own layout params from the XML are dropped
     * while the children's params remain and are edited below. Callers read the returned view's
     * tag as an ItemLookup.
     */
    public  View createRow()
    {
        float  density = m_context.getResources().getDisplayMetrics().density;

        View  view = m_inflater.inflate(R.layout.tableview_row, null);
        
        ImageView image = (ImageView)view.findViewById(R.id.image_content);

        float   img_width     = m_template.getTableRowImageWidth();
        float   img_height    = m_template.getTableRowImageHeight();
        float   img_maxwidth  = m_template.getTableRowImgMaxWidth();
        float   img_maxheight = m_template.getTableRowImgMaxHeight();

        // These params come from the layout XML and are changed in place, before the view is first
        // laid out.
        ViewGroup.LayoutParams img_params = image.getLayoutParams();

        // Both fixed dimensions must be positive to take this path; the image is then stretched
        // with FIT_XY, so 40 x 30 dp at density 1.5 becomes 60 x 45 px.
        if (img_width > 0 && img_height > 0)
        {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            img_params.width    = (int)(img_width * density);
            img_params.height   = (int)(img_height * density);
        }
        else
        {
            // Otherwise the maximum sizes become the box size and the layout's scale type is kept;
            // if those are also 0, the image gets zero size.
            img_params.width  = (int)(img_maxwidth * density);
            img_params.height = (int)(img_maxheight * density);
        }
        
        TextView  content = (TextView)view.findViewById(R.id.content);
        // Title color per state: a pressed-and-enabled row uses the template's selected color and
        // any non-pressed row uses the normal one, each falling back to white or black when the
        // template value is 0.
        ColorStateList colors = new ColorStateList(
                new int[][] { SelectState,    NormalState },
                new int[] {   m_template.getTableRowTextColorSel() == 0 ? TEXT_COLOR_SELECT : m_template.getTableRowTextColorSel(), 
                              m_template.getTableRowTextColor() == 0    ? TEXT_COLOR_NORMAL : m_template.getTableRowTextColor() });    
        content.setTextColor(colors);
        
        TextView  subcontent = (TextView)view.findViewById(R.id.sub_content);
        colors = new ColorStateList(
                new int[][] { SelectState,    NormalState },
                new int[] {   m_template.getTableRowSubColorSel() == 0 ? TEXT_COLOR_SELECT : m_template.getTableRowSubColorSel(), 
                              m_template.getTableRowSubColor() == 0    ? TEXT_COLOR_NORMAL : m_template.getTableRowSubColor() });    
        subcontent.setTextColor(colors);

        float view_height = m_template.getTableRowHeight();
        if (view_height <= 0)
            view_height = DEFAULT_TABLE_ROW_HEIGHT;

        // The height is set on content_container's params; the root, inflated with no parent, has
        // none of its own.
        View view_container = view.findViewById(R.id.content_container);
        ViewGroup.LayoutParams view_params = view_container.getLayoutParams();
        view_params.height = (int)(view_height * density);
        
        // Only the Arrow accessory changes visibility; otherwise the accessory keeps the
        // visibility given in the layout XML.
        if (m_template.getTableRowAccessory() == NZTemplateXmlMetadata.TableRowAccessory.Arrow)
        {
            view.findViewById(R.id.image_accessory).setVisibility(View.VISIBLE);
        }
        
        // The adapter casts getTag() back to ItemLookup, so this tag must not be replaced with
        // anything else.
        final ItemLookup  items = new ItemLookup();
        items.image = image;
        items.content = content;
        items.subcontent = subcontent;
        items.progress = view.findViewById(R.id.image_progress);
        view.setTag(items);
        
        return view;
    }
    
}
