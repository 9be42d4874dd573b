/*
 * Writes each connector URL parameter as an attribute, using the ObjectProperty2.dbParams key at
 * the same index as the ParamScope.params entry, the same pairing that ConnectorLoader reads.
 */
package unnamed

import com.alravia.dbschema.schema.Connector

class UrlParamsWriter {
    fun writeUrlParams(writer: XmlWriter, connector: Connector) {
        val length: Int = ParamScope.params.size
        for (i in 0 until length) {
            writer.attribute(
                ObjectProperty2.dbParams[i],
                connector.getUrlParam(ParamScope.params[i])
            )
        }
    }
}
