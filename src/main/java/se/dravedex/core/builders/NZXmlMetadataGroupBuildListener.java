/*
 * Callback told when a builder has finished filling one metadata item.
 */
package se.dravedex.core.builders;

public interface NZXmlMetadataGroupBuildListener
{
	public void metadataBuildingCompleted(NZXmlMetadataBuilder builder, NZXmlMetadata metadata);
}
