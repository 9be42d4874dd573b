package unnamed

/* The classes that the plug-in factories (AnalyticFactory … XtFactory, SchemaObjectA–DFactory) make, each by its
 * no-argument constructor: no first-commit line names a member of any, so each is empty. */
class AnalyticModel
class CloudModel
class ColumnarModel
class DocumentModel
class EmbeddedModel
class FileModel
class GraphModel
class InMemoryModel
class KeyValueModel
class LedgerModel
class ObjectModel
class SearchModel
class ServerModel
class SpatialModel
class StreamingModel
class TimeSeriesModel
class WarehouseModel
class WideColumnModel
class XmlModel
class SchemaObjectA
class SchemaObjectB
class SchemaObjectC
class SchemaObjectD
class vZ
class va
class vp
class wd
class wf
class wh
class wl
class wp
class xt
