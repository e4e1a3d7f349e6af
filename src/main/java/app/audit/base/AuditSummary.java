/*
 * Declares an empty final subclass of CursorAccessors with no members.
 */
package app.audit.base;

import app.db.CursorAccessors;

public final class AuditSummary extends CursorAccessors {}
