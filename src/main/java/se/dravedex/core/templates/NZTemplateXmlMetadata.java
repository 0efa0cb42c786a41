/*
 * Holds one template as plain fields that the builder fills one child element at a time through
 * setValueForNode, which parses each text into its type. Colours go through
 * NZUIUtils.convertNZStringColortoColor, sizes through Float.parseFloat, flags through
 * Boolean.parseBoolean and styles through the enums' valueOf. The two image URLs are also
 * registered as essential resources, so getEssentialResourcesList lists them. The getters only
 * read the fields.
 */
package se.dravedex.core.templates;

import java.net.MalformedURLException;
import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.utils.NZUIUtils;

/**
 * The look of the navigation bar and of a table, shared by the views that name the template.
 * Colours left out stay 0 (unset), sizes 0, enums their default.
 */
public class NZTemplateXmlMetadata extends NZXmlMetadata
{
	/**
	 * The XML text must match these constant names exactly, since valueOf is case-sensitive.
	 */
	public enum NavImageAlign { TopLeft, Left, BottomLeft, TopRight, Right, BottomRight, Center }
	public enum TableStyle { Plain, Edged }
	public enum TableAlign { Top, Bottom }
	public enum TableRowAccessory { None, Arrow }
	
	private String m_templateId;
	
	private int m_navTint;
	private int m_navTextColor;
	private int m_navTextShadowColor;
	private URL m_navBgImage;
	private boolean m_navBgRepeat;
	/**
	 * This and the other initialised enum fields give the values used when a template leaves the
	 * element out.
	 */
	private NavImageAlign m_navBgAlign = NavImageAlign.Center;
	
	private int m_tableBgColor;
	private URL m_tableBgImage;
	private TableStyle m_tableStyle = TableStyle.Plain;
	private TableAlign m_tableAlignment = TableAlign.Top;
	private float m_tableMarginTop;
	private float m_tableMarginBottom;
	
	/**
	 * The three row content texts are stored as raw text, with no parsing.
	 */
	private String m_tableRowContent;
	private String m_tableRowSubContent;
	private String m_tableRowImageContent;
	private int m_tableRowBgColor;
	private int m_tableRowBgColorSel;
	private int m_tableRowTextColor;
	private int m_tableRowTextColorSel;
	private int m_tableRowSubColor;
	private int m_tableRowSubColorSel;
	private float m_tableRowCornerRadius;
	private float m_tableRowHeight;
	private float m_tableRowImageWidth;
	private float m_tableRowImageHeight;
	private float m_tableRowImgMaxWidth;
	private float m_tableRowImgMaxHeight;
	private TableRowAccessory m_tableRowAccessory = TableRowAccessory.None;
	
	public NZTemplateXmlMetadata()
	{
	}
	
	/**
	 * Stores the text of one child element of a template (names as in
	 * NZTemplateXmlMetadataGroupBuilder.kValueNodes). Image URLs are essential resources.
	 */
	void setValueForNode(String node, String body) throws MalformedURLException
	{
		// An unknown node name matches no case and is ignored, while a null node makes the string
		// switch throw NullPointerException.
		switch(node)
		{
			case "id_template": m_templateId = body; break;
			case "nav_tint": m_navTint = NZUIUtils.convertNZStringColortoColor(body); break;
			case "nav_textcolor": m_navTextColor = NZUIUtils.convertNZStringColortoColor(body); break;
			case "nav_textshadowcolor": m_navTextShadowColor = NZUIUtils.convertNZStringColortoColor(body); break;
			case "nav_bgimage":
				// new URL throws MalformedURLException for text without a known protocol. The
				// exception leaves this method, and the field keeps its earlier value because the
				// assignment never happens.
				m_navBgImage = new URL(body);
				// Registered each time the element appears, so a repeated nav_bgimage adds its URL
				// to the list again.
				registerEssentialResource(m_navBgImage);
				break;
			// parseBoolean gives true only for 'true' in any letter case; any other text, such as
			// 'yes', gives false.
			case "nav_bgrepeat": m_navBgRepeat = Boolean.parseBoolean(body); break;
			// valueOf throws IllegalArgumentException for a name that is not in the enum, for
			// example 'center' instead of 'Center'.
			case "nav_bgalign": m_navBgAlign = NavImageAlign.valueOf(body); break;
			case "table_bgcolor": m_tableBgColor = NZUIUtils.convertNZStringColortoColor(body); break;
			case "table_bgimage":
				m_tableBgImage = new URL(body);
				registerEssentialResource(m_tableBgImage);
				break;
			case "table_style": m_tableStyle = TableStyle.valueOf(body); break;
			case "table_align": m_tableAlignment = TableAlign.valueOf(body); break;
			// Float.parseFloat throws NumberFormatException for non-numeric text: '10' gives 10.0,
			// while '10px' throws.
			case "table_margintop": m_tableMarginTop = Float.parseFloat(body); break;
			case "table_marginbottom": m_tableMarginBottom = Float.parseFloat(body); break;
			case "table_rowcontent": m_tableRowContent = body; break;
			case "table_rowsubcontent": m_tableRowSubContent = body; break;
			case "table_rowimagecontent": m_tableRowImageContent = body; break;
			case "table_rowbgcolor": m_tableRowBgColor = NZUIUtils.convertNZStringColortoColor(body); break;
			case "table_rowbgcolorsel": m_tableRowBgColorSel = NZUIUtils.convertNZStringColortoColor(body); break;
			case "table_rowtextcolor": m_tableRowTextColor = NZUIUtils.convertNZStringColortoColor(body); break;
			case "table_rowtextcolorsel": m_tableRowTextColorSel = NZUIUtils.convertNZStringColortoColor(body); break;
			case "table_rowsubcolor": m_tableRowSubColor = NZUIUtils.convertNZStringColortoColor(body); break;
			case "table_rowsubcolorsel": m_tableRowSubColorSel = NZUIUtils.convertNZStringColortoColor(body); break;
			case "table_rowcornerradius": m_tableRowCornerRadius = Float.parseFloat(body); break;
			case "table_rowheight": m_tableRowHeight = Float.parseFloat(body); break;
			case "table_rowimagewidth": m_tableRowImageWidth = Float.parseFloat(body); break;
			case "table_rowimageheight": m_tableRowImageHeight = Float.parseFloat(body); break;
			case "table_rowimgmaxwidth": m_tableRowImgMaxWidth = Float.parseFloat(body); break;
			case "table_rowimgmaxheight": m_tableRowImgMaxHeight = Float.parseFloat(body); break;
			case "table_rowaccessory": m_tableRowAccessory = TableRowAccessory.valueOf(body); break;
		}
	}
	
	public String getTemplateId() { return m_templateId; }
	
	/**
	 * A colour getter that returns 0 means the element was absent or that its text converted to 0.
	 */
	public int getNavTint() { return m_navTint; }
	public int getNavTextColor() { return m_navTextColor; }
	public int getNavTextShadowColor() { return m_navTextShadowColor; }
	public URL getNavBgImage() { return m_navBgImage; }
	public boolean isNavBgRepeat() { return m_navBgRepeat; }
	public NavImageAlign getNavBgAlign() { return m_navBgAlign; }
	
	public int getTableBgColor() { return m_tableBgColor; }
	public URL getTableBgImage() { return m_tableBgImage; }
	public TableStyle getTableStyle() { return m_tableStyle; }
	public TableAlign getTableAlignment() { return m_tableAlignment; }
	public float getTableMarginTop() { return m_tableMarginTop; }
	public float getTableMarginBottom() { return m_tableMarginBottom; }
	
	public String getTableRowContent() { return m_tableRowContent; }
	public String getTableRowSubContent() { return m_tableRowSubContent; }
	public String getTableRowImageContent() { return m_tableRowImageContent; }
	public int getTableRowBgColor() { return m_tableRowBgColor; }
	public int getTableRowBgColorSel() { return m_tableRowBgColorSel; }
	public int getTableRowTextColor() { return m_tableRowTextColor; }
	public int getTableRowTextColorSel() { return m_tableRowTextColorSel; }
	public int getTableRowSubColor() { return m_tableRowSubColor; }
	public int getTableRowSubColorSel() { return m_tableRowSubColorSel; }
	public float getTableRowCornerRadius() { return m_tableRowCornerRadius; }
	public float getTableRowHeight() { return m_tableRowHeight; }
	public float getTableRowImageWidth() { return m_tableRowImageWidth; }
	public float getTableRowImageHeight() { return m_tableRowImageHeight; }
	public float getTableRowImgMaxWidth() { return m_tableRowImgMaxWidth; }
	public float getTableRowImgMaxHeight() { return m_tableRowImgMaxHeight; }
	public TableRowAccessory getTableRowAccessory() { return m_tableRowAccessory; }
	
	@Override
	public String getID()
	{
		// The same kind id for every template; getTemplateId gives each template's own key.
		return "template";
	}
}
