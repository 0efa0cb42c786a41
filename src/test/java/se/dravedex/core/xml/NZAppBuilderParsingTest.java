/*
 * Checks what NZAppBuilder makes of the app definition. After a real launch, it checks tabs,
 * templates, table views with their static rows, modules, data queries and data downloads. From a
 * definition parsed from a string, it checks what happens with an unknown module name or an
 * unreadable colour. Metadata is read back through the builder's getters by view, template and
 * data id, and several fields are joined into one string so that a single assertion covers them.
 */
package se.dravedex.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.data.NZDataXmlMetadata;
import se.dravedex.core.templates.NZTemplateXmlMetadata;
import se.dravedex.hif.NZInitializerActivity;
import se.dravedex.hif.NZParentActivity;
import se.dravedex.hif.TestSupport;
import se.dravedex.hif.modules.NZModuleXmlMetadata;
import se.dravedex.hif.modules.qrreader.EAModuleQRReader;
import se.dravedex.hif.tabbar.NZTabBarTabXmlMetadata;
import se.dravedex.hif.views.NZViewXmlMetadata;
import se.dravedex.hif.views.tableview.NZTableViewActivity;
import se.dravedex.hif.views.tableview.NZTableViewRowXmlMetadata;
import se.dravedex.hif.views.tableview.NZTableViewXmlMetadata;

@RunWith(RobolectricTestRunner.class)
public class NZAppBuilderParsingTest
{
	/** The app as started parses the shipped definition; every screen reads the builder's metadata. */
	@Test
	public void shippedDefinitionGivesTheScreens() throws Exception
	{
		TestSupport.launchApp();
		// The builder that parsed the definition during launch.
		NZAppBuilder builder = NZInitializerActivity.getBuilder();
		
		List<String> tabs = new ArrayList<String>();
		// Each tab reads as title>target, in the definition's order.
		for(NZTabBarTabXmlMetadata tab : builder.getTabBarMetaData().getTabXmlMetadataGroup())
			tabs.add(tab.getTitle() + ">" + tab.getTarget());
		assertEquals(Arrays.asList("News>v442", "Matches>v451", "Scan>v443", "More>v2124"), tabs);
		
		NZTemplateXmlMetadata news = (NZTemplateXmlMetadata)builder.getTemplateMetadata("t_news");
		// Five template fields joined with "|"; the placeholders stay unfilled, as written in the
		// template.
		assertEquals("{title}|{body}|Arrow|http://localhost:8080/navbar.png|true", news.getTableRowContent() + "|" + news.getTableRowSubContent()
				+ "|" + news.getTableRowAccessory() + "|" + news.getNavBgImage() + "|" + news.isNavBgRepeat());
		assertEquals(NZTemplateXmlMetadata.TableStyle.Edged, ((NZTemplateXmlMetadata)builder.getTemplateMetadata("t_plain")).getTableStyle());
		
		NZTableViewXmlMetadata newsView = (NZTableViewXmlMetadata)builder.getViewMetadata("v442");
		assertEquals("news|v500|t_news", newsView.getDataId() + "|" + newsView.getTarget() + "|" + newsView.getTemplateId());
		// v442 is a table view, so its activity class is NZTableViewActivity.
		assertEquals(NZTableViewActivity.class, NZParentActivity.getActivityClass("v442"));
		List<String> rows = new ArrayList<String>();
		for(NZTableViewRowXmlMetadata row : ((NZTableViewXmlMetadata)builder.getViewMetadata("v2124")).getRowXmlMetadataGroup())
			rows.add(row.getTitle() + "|" + row.getDescription() + "|" + row.getTarget() + "|" + row.getImageURL());
		assertEquals(Arrays.asList("About|The club|v600|http://localhost:8080/row.png", "Contact|Write to us|v601|null"), rows);
		
		// The module "QR reader" is found by reflection; its key given twice becomes a list.
		NZModuleXmlMetadata module = (NZModuleXmlMetadata)builder.getViewMetadata("v443");
		assertEquals(EAModuleQRReader.class, NZParentActivity.getActivityClass("v443"));
		assertEquals("Scan", module.getModuleTitle());
		assertEquals(Arrays.asList("QR_CODE", "DATA_MATRIX"), module.getSetting("format"));
		
		// The query keeps {id} exactly as written; it is filled later from the data passed along
		// with the data id.
		assertEquals("SELECT title, body FROM news WHERE id = {id}", ((NZDataXmlMetadata)builder.getDataMetadata("news_item")).getQuery());
		// Both sources were downloaded with their type, the XML one into its prefixed table.
		TestSupport.waitFor(() -> rowCount("news") == 3 && rowCount("matches") == 3, 20000);
	}
	
	/** A module name with no class gives no activity class; a colour that is no colour gives 0. */
	@Test
	public void unknownModuleAndBadColour() throws Exception
	{
		TestSupport.launchApp();
		// A minimal definition: one tab pointing at module m1 with a three-digit text colour, and
		// m1 named after no module class.
		String xml = "<dravedex><tabbar><tabs><tab><title>T</title><target>m1</target><tab_textcolor>#FFF</tab_textcolor></tab></tabs></tabbar>"
				+ "<modules><module><id_module>m1</id_module><name>No such module</name></module></modules></dravedex>";
		// No definition URL is given; the XML goes straight to the parser, which fills this
		// builder.
		NZAppBuilder builder = new NZAppBuilder(null);
		new NZXmlParser(new ByteArrayInputStream(xml.getBytes("UTF-8")), builder).startParsing();
		
		// The entry is still module metadata, only without an activity class.
		assertTrue(builder.getViewMetadata("m1") instanceof NZModuleXmlMetadata);
		assertNull(((NZViewXmlMetadata)builder.getViewMetadata("m1")).getActivityClass());
		assertEquals(0, builder.getTabBarMetaData().getTabXmlMetadataGroup().get(0).getTextColor());
	}
	
	private static int rowCount(String dataId)
	{
		try
		{
			// Counts the rows that the data id's query returns.
			return NZDataCenter.dataCenter().getDataSetWithDataIdAndData(dataId, null).size();
		}
		catch(RuntimeException e)
		{
			return 0; // table not made yet
		}
	}
}
