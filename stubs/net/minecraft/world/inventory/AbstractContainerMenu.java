// Stand-in for Minecraft (a host no registry serves): a menu's slots. The server's menu keeps the
// client's copy in step when broadcastChanges runs, as Minecraft's sync packets do.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final MenuType<?> menuType;
    /** The client's copy of this menu, set when the host opens it there. */
    public AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int windowId) {
        this.menuType = menuType;
    }

    public MenuType<?> m_6772_() {
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    public void m_38946_() {
        if (remote != null) {
            f_38839_.forEach(slot -> remote.m_38853_(slot.f_40219_).m_5852_(slot.m_7993_().m_41777_()));
        }
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    public void m_6877_(Player player) {
    }

    protected void m_150411_(Player player, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8016_(i);
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    protected boolean m_38903_(ItemStack stack, int from, int to, boolean reverse) {
        List<Slot> slots = new ArrayList<>(f_38839_.subList(from, to));
        if (reverse) Collections.reverse(slots);
        return insert(stack, slots);
    }

    /** Moves the stack onto equal stacks in the slots, then into empty ones, 64 to a slot; true when any moved. */
    public static boolean insert(ItemStack stack, List<Slot> slots) {
        int before = stack.m_41613_();
        for (int pass = 0; pass < 2; pass++) {
            for (Slot slot : slots) {
                ItemStack held = slot.m_7993_();
                boolean fits = pass == 0 ? !held.m_41619_() && ItemStack.m_41728_(held, stack) : held.m_41619_();
                if (stack.m_41619_() || !fits) continue;
                int moved = Math.min(stack.m_41613_(), stack.m_41741_() - held.m_41613_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(held.m_41613_() + moved);
                stack.m_41774_(moved);
                slot.m_5852_(placed);
            }
        }
        return stack.m_41613_() != before;
    }
}
