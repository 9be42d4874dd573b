package unnamed

/**
 * Start from Scratch (SceneActions.startFromScratch) asks first for the kind of design: the
 * first commit's DesignTypeDialog, which then opens DesignViewDialog for the project's name and
 * database.
 */
typealias StartFromScratchDialog = DesignTypeDialog
