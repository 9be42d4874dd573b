/*
 * Represents a diagram group: a tree node whose one folder holds both diagrams and nested groups,
 * with the enclosing group or the project as its parent. Create methods pass the requested name
 * through the folder's proposeName before adding the child. Only createDiagram also registers the
 * new diagram in project.diagrams. refresh prunes children marked for deletion and recurses,
 * cloneFrom copies a whole group tree, and the collect methods walk it depth-first.
 */
package com.alravia.dbschema.schema

import com.alravia.dbschema.diagram.model.Drawing
import com.alravia.dbschema.diagram.model.Folder
import com.alravia.dbschema.diagram.model.TreeUnit

import unnamed.AppContext
import unnamed.ColumnPolicy
import unnamed.NodeFactory

class DiagramGroup(
    val project: Project,
    parentDiagramGroup: DiagramGroup? = null,
    name: String,
) : Drawing(name, false) {

    override fun getSymbolicName() =
        "Diagram Group"

    val childrenDiagramsOrGroups: Folder<Drawing> = Folder("Child Diagrams", "Diagram", this, Drawing::class.java, false)

    /**
     * A group built without an enclosing group hangs directly off the project.
     */
    private val parentUnit: TreeUnit = parentDiagramGroup ?: project

    @Suppress("UNCHECKED_CAST")
    override fun getChildren(): MutableList<TreeUnit> = childrenDiagramsOrGroups as MutableList<TreeUnit>

    override fun getParent(): TreeUnit = parentUnit

    override fun getIcon(): NodeFactory? =
        AppContext.instance.defaultIcon

    override fun refresh() {
        // A group marked for deletion drops all children without refreshing them; otherwise marked
        // children are removed first, so only survivors get refreshed.
        if (isMarkedForDeletion) {
            childrenDiagramsOrGroups.clear()
        } else {
            childrenDiagramsOrGroups.removeIf(Drawing::isMarkedForDeletion)
            childrenDiagramsOrGroups.forEach { child ->
                child.refresh()
            }
        }
    }

    fun createDiagram(name: String): Diagram {
        val diagram = Diagram(project, this, childrenDiagramsOrGroups.proposeName(name))
        childrenDiagramsOrGroups.add(diagram)
        // Groups created below are not added to project.diagrams; only diagrams are.
        project.diagrams.add(diagram)
        return diagram
    }

    fun createDiagramGroup(name: String, packageKey: String): DiagramGroup {
        val diagramGroup = DiagramGroup(project, this, childrenDiagramsOrGroups.proposeName(name))
        diagramGroup.key = packageKey
        childrenDiagramsOrGroups.add(diagramGroup)
        return diagramGroup
    }

    fun proposeName(name: String): String {
        return childrenDiagramsOrGroups.proposeName(name)
    }

    /**
     * Unlike createDiagram, the name is kept as given and project.diagrams is untouched; only the
     * child list and the diagram's parent link change.
     */
    fun add(diagram: Diagram) {
        childrenDiagramsOrGroups.add(diagram)
        diagram.parentDiagramGroup = this
    }

    /**
     * Only the child list changes; the diagram's parentDiagramGroup and project.diagrams stay as
     * they were.
     */
    fun remove(diagram: Diagram) {
        childrenDiagramsOrGroups.remove(diagram)
    }

    fun cloneFrom(source: DiagramGroup) {
        // Recursive copy: every nested group gets a fresh key from ColumnPolicy.generateKey, and
        // every copied name passes through proposeName.
        source.children.forEach { child ->
            when (child) {
                is DiagramGroup -> {
                    createDiagramGroup(child.name, ColumnPolicy.generateKey()).cloneFrom(child)
                }
                is Diagram -> createDiagram(child.name).apply {
                    cloneDiagram(child)
                    confirmed = true
                    attachManyToManyGeneratedTables()
                }
            }
        }
    }

    /**
     * Depth-first in child order; groups are descended into but never added, and recursion shares
     * the one result list.
     */
    fun collectDiagrams(result: MutableList<TreeUnit> = mutableListOf()): MutableList<TreeUnit> {
        children.forEach { child ->
            when (child) {
                is Diagram -> result.add(child)
                is DiagramGroup -> child.collectDiagrams(result)
            }
        }
        return result
    }

    /**
     * Pre-order: each nested group precedes its descendants, and this group itself is left out.
     */
    fun collectDiagramGroups(result: MutableList<TreeUnit> = mutableListOf()): MutableList<TreeUnit> {
        children.forEach { child ->
            if (child is DiagramGroup) {
                result.add(child)
                child.collectDiagramGroups(result)
            }
        }
        return result
    }

    // Names of the enclosing diagram groups down to this one, outermost first.
    fun path(): String = generateSequence(this) { it.getParent() as? DiagramGroup }
        .toList()
        .asReversed()
        .joinToString(" / ", transform = DiagramGroup::getName)

}
