/*
 * Serializes driver types to XML as one drivers element with version 1, containing one database
 * element per DriverType. Each database element holds one driver element per DriverDefinition
 * whose parent name equals that type's name. For each driver it writes the classes, the URL, the
 * labels, the parameter slots and the flags, and it emits linux_compatible and authenticate only
 * when they are false. The writer is closed at the end, so the caller cannot write to it
 * afterwards.
 */
package unnamed

import java.io.Writer

object DriverXmlWriter {
    @JvmStatic
    fun writeDrivers(drivers: Collection<DriverType>, writer: Writer) {
        val x = XmlWriter(writer)
        x.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n")
        x.openTag(XmlTag.drivers)
            .value(XmlTag.version, 1)

        drivers.forEach { dt: DriverType ->
            x.openTag(XmlTag.database)
                .value(XmlTag._name, dt.name)
                .value(XmlTag.inherited_dbms, dt.parentName)
                .value(XmlTag.authenticate_manual_url, dt.isEnabled)

            dt.driverDefinitions.forEach { driver: DriverDefinition ->
                // inherited or inheriting drivers
                if (dt.name != driver.parentName) {
                    return@forEach
                }
                // Angle brackets become braces, so a URL containing <host> is written with {host}.
                val url = driver.url.replace("<", "{").replace(">", "}")
                x.openTag(XmlTag.driver)
                    .value(XmlTag.cls, driver.classes.joinToString(";"))
                    .value(XmlTag.url, url)
                    .attr(XmlTag.defo, driver.isDefault)
                    .value(XmlTag.inst_label, driver.instanceLabel)
                    .value(XmlTag.user_label, driver.userLabel)
                writeParams(x, driver)
                x.value(XmlTag.description, driver.description)
                    .value(XmlTag.website, driver.website)
                    .value(XmlTag.encode_password, driver.isEncodePassword)
                    .value(XmlTag.share_connection, driver.isShareConnection)
                    .value(XmlTag.user_prompt_text, driver.userPromptText)
                    .value(XmlTag.hide_extensions, driver.hideExtensions)
                    .value(XmlTag.skip_port_if_default, driver.isSkipPortIfDefault)

                // Only a false value is recorded; when the value is true, no element is written.
                if (!driver.isLinuxCompatible) {
                    x.value(XmlTag.linux_compatible, false)
                }
                if (!driver.isAuthenticate) {
                    x.value(XmlTag.authenticate, false)
                }
                x.closeTag(XmlTag.driver)
            }
            x.closeTag(XmlTag.database)
        }
        x.closeTag(XmlTag.drivers)
        x.close()
    }

    private fun writeParams(x: XmlWriter, driver: DriverDefinition) {
        val tags = arrayOf(XmlTag.param, XmlTag.param2, XmlTag.param3, XmlTag.param4, XmlTag.param5)
        // Each parameter scope goes to the tag at the index from UrlParamUtils.indexOfParam, so
        // index 0 maps to param and index 4 to param5.
        ParamScope.params.forEach { param: ParamScope ->
            x.value(tags[UrlParamUtils.indexOfParam(param)], driver.paramValue(param))
        }
    }
}
