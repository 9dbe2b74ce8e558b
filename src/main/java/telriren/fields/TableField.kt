/*
 * Pairs a table field's id with its ordered column definitions.
 */
package telriren.fields

import telriren.fields.table.Column

class TableField(val id: String, val columns: List<Column>)
