// Stand-in for NeoForge 21.1 net.neoforged.neoforge.attachment.AttachmentHolder: only the members this project calls.
package net.neoforged.neoforge.attachment;

/** Base of entities and block entities; the attachment methods come from IAttachmentHolder. */
public abstract class AttachmentHolder implements IAttachmentHolder {
}
