package unnamed

/** The four type kinds a project holds statically (Project.primaryType … quaternaryType), read by ProjectTypes. */
class PrimaryType

class SecondaryType

class TertiaryType

class QuaternaryType
