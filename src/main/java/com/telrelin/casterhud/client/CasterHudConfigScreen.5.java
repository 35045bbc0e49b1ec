package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.scores.Objective;

public final class CasterHudConfigScreen extends Screen {
    private final List<UiButton> buttons = new ArrayList<>();
    private final List<TextField> fields = new ArrayList<>();
    private final List<TallTextField> tallFields = new ArrayList<>();
    private final List<SuggestionBinding> suggestionBindings = new ArrayList<>();
    private final List<TallSuggestionBinding> tallSuggestionBindings = new ArrayList<>();
    private final List<Toggle> toggles = new ArrayList<>();
    private final List<ScoreRow> scores = new ArrayList<>();

    /**
     * These are the vertical and horizontal scroll amounts in pixels, subtracted from the base
     * coordinates of scrollable content.
     */
    private int scroll;
    private int hScroll;
    private ConfirmDialog confirmDialog;
    private boolean queryOpen;

    private EditBox addScoreLabel;
    private EditBox addScoreObjective;
    private EditBox addScoreCriteria;

    private record UiButton(Supplier<String> labelSupplier, int x, int baseY, int width, int height, boolean scrollable,
                            boolean active, Runnable action, boolean selected) {
        private String label() {
            return labelSupplier.get();
        }

        /**
         * Fixed buttons ignore both scroll offsets.
         */
        private int x(int hScroll) {
            return scrollable ? x - hScroll : x;
        }

        private int y(int scroll) {
            return scrollable ? baseY - scroll : baseY;
        }
    }

    private record TextField(String key, String label, EditBox box, int baseX, int baseY, int height,
                             boolean editable, boolean stacked) {}

    private record TallTextField(String key, String label, MultiLineEditBox box, int baseX, int baseY, int height,
                                 boolean editable) {}

    private enum SuggestionKind {
        NONE,
        OBJECTIVE,
        CRITERIA,
        TEAM,
        HOLDER,
        POOL_EVENT,
        ENTITY_CONDITION,
        POOL_TARGET,
        COMMAND
    }

    private record SuggestionBinding(EditBox box, SuggestionKind kind) {}

    private record TallSuggestionBinding(MultiLineEditBox box, SuggestionKind kind) {}

    private record SuggestionPopup(
            EditBox box,
            MultiLineEditBox tallBox,
            List<String> values,
            int x,
            int y,
            int w,
            int rowH,
            boolean tall) {}

    private static final class Toggle {
        private final String key;
        private final String label;
        private final int x;
        private final int baseY;
        private boolean value;

        private Toggle(String key, String label, boolean value, int x, int baseY) {
            this.key = key;
            this.label = label;
            this.value = value;
            this.x = x;
            this.baseY = baseY;
        }
    }

    private static final class ScoreRow {
        private final int index;
        private final EditBox labelBox;
        private final EditBox objectiveBox;
        private final EditBox criteriaBox;
        private boolean playerCard;
        private boolean topBar;
        private boolean obs;
        private final int baseY;
        private final int labelX;
        private final int objectiveX;
        private final int criteriaX;

        private ScoreRow(int index, EditBox labelBox, EditBox objectiveBox, EditBox criteriaBox, boolean playerCard,
                         boolean topBar, boolean obs, int baseY, int labelX, int objectiveX, int criteriaX) {
            this.index = index;
            this.labelBox = labelBox;
            this.objectiveBox = objectiveBox;
            this.criteriaBox = criteriaBox;
            this.playerCard = playerCard;
            this.topBar = topBar;
            this.obs = obs;
            this.baseY = baseY;
            this.labelX = labelX;
            this.objectiveX = objectiveX;
            this.criteriaX = criteriaX;
        }
    }

    /**
     * Heights are in pixels and must cover the offsets the draw methods use for each mode. Score
     * text reaches y + 194. The custom lists start at y + 420, which leaves room for 10 rows of 14
     * px before 560. The switch has no default, so a new MatchMode will not compile until it gets
     * a height.
     */
    private int modeSpecificHeight(CasterHudConfig.MatchMode mode) {
        return switch (mode) {
            case ELIMINATION -> 92;
            case TIMED -> 166;
            case SCORE -> 254;
            case CUSTOM -> 560;
        };
    }

    private void drawScoreModeDetails(GuiGraphics graphics, int x, int y, int w, CasterHudConfig.Snapshot config) {
        // The pool text and the legacy text sit at different offsets (134/150 versus 194).
        // modeSpecificHeight(SCORE) must still cover the lower one.
        if (config.scorePoolEnabled()) {
            graphics.m_280056_(f_96547_, trim(t("当前积分战使用队伍积分池；目标分、计分板项目和奖励规则在积分池页面统一维护。",
                    "Score race uses the team score pool; target, objective, and reward rules are maintained on the Score Pool page."), w - 28), x + 14, y + 134, -4668980, false);
            graphics.m_280056_(f_96547_, trim(t("本回合条件读取当前积分池目标：", "Current round pool target: ")
                    + config.scorePoolLabel() + " >= " + config.scorePoolTarget(), w - 28), x + 14, y + 150, -4668980, false);
        } else {
            graphics.m_280056_(f_96547_, trim(t("当前积分战使用旧积分项目聚合；启用上方开关后会改用队伍积分池。",
                    "Score race uses the legacy objective sum; enable the toggle above to use the team pool."), w - 28), x + 14, y + 194, -4668980, false);
        }
    }

    private void drawCustomModeDetails(GuiGraphics graphics, int x, int y, int w, CasterHudConfig.Snapshot config) {
        graphics.m_280056_(f_96547_, t("触发条件：若对象的分数达到指定条件，则立即结算回合。",
                "Trigger: resolve the round when a holder score matches the condition."), x + 14, y + 96, -4668980, false);
        graphics.m_280056_(f_96547_, t("队伍比较规则：若队伍A的分数与队伍B的分数满足比较，则按结果处理。",
                "Team compare: compare Team A score with Team B score, then apply the result."), x + 14, y + 196, -4668980, false);
        graphics.m_280056_(f_96547_, t("分数阈值规则：若队伍分数达到数值条件，则按结果处理。",
                "Threshold: compare a team score with a number, then apply the result."), x + 14, y + 304, -4668980, false);

        int listY = y + 420;
        graphics.m_280056_(f_96547_, t("已有触发：", "Triggers: "), x + 14, listY, -1250068, false);
        int textX = x + 92;
        int lineY = listY;
        if (config.customTriggers().isEmpty()) {
            graphics.m_280056_(f_96547_, t("无", "None"), textX, lineY, -4668980, false);
        } else {
            for (CasterHudConfig.CustomTrigger trigger : config.customTriggers()) {
                // Trigger text is trimmed to half the width minus 120, and never below 80 px.
                graphics.m_280056_(f_96547_, trim(formatTrigger(trigger), Math.max(80, w / 2 - 120)), textX, lineY,
                        -4668980, false);
                lineY += 14;
            }
        }

        // Rules start at least 360 px in, or at half the width on wider screens. Triggers and
        // rules both start at listY and each advance 14 px per entry on their own.
        int rulesX = x + Math.max(360, w / 2);
        lineY = listY;
        graphics.m_280056_(f_96547_, t("已有规则：", "Rules: "), rulesX, lineY, -1250068, false);
        int ruleTextX = rulesX + 92;
        if (config.customRules().isEmpty()) {
            graphics.m_280056_(f_96547_, t("无", "None"), ruleTextX, lineY, -4668980, false);
        } else {
            for (CasterHudConfig.CustomRule rule : config.customRules()) {
                graphics.m_280056_(f_96547_, trim(formatRule(rule), Math.max(80, x + w - ruleTextX - 16)), ruleTextX,
                        lineY, -4668980, false);
                lineY += 14;
            }
        }
    }

    private void drawInputs(GuiGraphics graphics) {
        for (TextField field : fields) {
            // The vertical position comes from baseY minus scroll, while x is read from the box
            // itself.
            int actualY = field.baseY - scroll;
            if (!field.box.f_93624_) continue;
            if (!field.label.isEmpty()) {
                // Stacked labels sit 15 px above the box. Other labels sit to the left of it: 186
                // px back for keyed fields and 56 px back for keyless ones (210 or 80, minus 24).
                int labelX = field.stacked ? field.box.m_252754_()
                        : field.box.m_252754_() - (field.key.isEmpty() ? 80 : 210) + 24;
                int labelY = field.stacked ? actualY - 15 : actualY + 6;
                graphics.m_280056_(f_96547_, field.label, labelX, labelY, -1250068, false);
            }
            graphics.m_280509_(field.box.m_252754_() - 4, actualY - 3, field.box.m_252754_() + field.box.m_5711_() + 4,
                    actualY + field.height + 3, -301660404);
            graphics.m_280509_(field.box.m_252754_() - 4, actualY + field.height + 2,
                    field.box.m_252754_() + field.box.m_5711_() + 4, actualY + field.height + 3, -7434610);
        }
        for (TallTextField field : tallFields) {
            int actualY = field.baseY - scroll;
            if (!field.box.f_93624_) continue;
            if (!field.label.isEmpty()) {
                graphics.m_280056_(f_96547_, field.label, field.box.m_252754_() - 210 + 24, actualY + 6, -1250068, false);
            }
            graphics.m_280509_(field.box.m_252754_() - 4, actualY - 3, field.box.m_252754_() + field.box.m_5711_() + 4,
                    actualY + field.height + 3, -301660404);
            graphics.m_280509_(field.box.m_252754_() - 4, actualY + field.height + 2,
                    field.box.m_252754_() + field.box.m_5711_() + 4, actualY + field.height + 3, -7434610);
        }
        for (ScoreRow row : scores) {
            drawBox(graphics, row.labelBox);
            drawBox(graphics, row.objectiveBox);
            drawBox(graphics, row.criteriaBox);
        }
        for (Toggle toggle : toggles) {
            int y = toggle.baseY - scroll;
            // Toggles outside the visible content band are skipped. The On/Off button sits 180 px
            // to the right of the label.
            if (!visibleContent(y, 28)) continue;
            int x = toggle.x - hScroll;
            graphics.m_280056_(f_96547_, toggle.label, x, y + 7, -1250068, false);
            drawMiniButton(graphics, x + 180, y, 70, 24, toggle.value ? t("开启", "On") : t("关闭", "Off"),
                    toggle.value ? -10234767 : -9405817, true);
        }
    }

    private void drawBox(GuiGraphics graphics, EditBox box) {
        if (!box.f_93624_) return;
        // This assumes a 20 px box height. The backdrop extends 4 px to the left and right and 3
        // px above and below, and its last pixel row is drawn as an underline.
        graphics.m_280509_(box.m_252754_() - 4, box.m_252907_() - 3, box.m_252754_() + box.m_5711_() + 4,
                box.m_252907_() + 20 + 3, -301660404);
        graphics.m_280509_(box.m_252754_() - 4, box.m_252907_() + 20 + 2, box.m_252754_() + box.m_5711_() + 4,
                box.m_252907_() + 20 + 3, -7434610);
    }

    private void drawSuggestions(GuiGraphics graphics, int mouseX, int mouseY) {
        SuggestionPopup popup = activeSuggestionPopup();
        if (popup == null) return;
        graphics.m_280168_().m_85836_();
        // The z translate lifts the popup above widgets drawn earlier. This push must stay paired
        // with the pop at the end of the method.
        graphics.m_280168_().m_252880_(0, 0, 540);
        int h = popup.values.size() * popup.rowH + 6;
        graphics.m_280509_(popup.x, popup.y, popup.x + popup.w, popup.y + h, -200997108);
        graphics.m_280509_(popup.x, popup.y, popup.x + popup.w, popup.y + 1, -11840157);
        graphics.m_280509_(popup.x, popup.y + h - 1, popup.x + popup.w, popup.y + h, -15656921);
        int rowY = popup.y + 3;
        for (String value : popup.values) {
            // The row hit area starts 1 px above rowY. clickSuggestion tests the same rectangle,
            // so a click always lands on the highlighted row.
            boolean hover = inside(mouseX, mouseY, popup.x, rowY - 1, popup.w, popup.rowH);
            if (hover) {
                graphics.m_280509_(popup.x + 2, rowY - 1, popup.x + popup.w - 2, rowY + popup.rowH - 1, -1440798409);
            }
            graphics.m_280056_(f_96547_, trim(value, popup.w - 12), popup.x + 6, rowY + 4,
                    hover ? -1250068 : -4668980, false);
            rowY += popup.rowH;
        }
        graphics.m_280168_().m_85849_();
    }

    private boolean clickSuggestion(double mouseX, double mouseY) {
        SuggestionPopup popup = activeSuggestionPopup();
        if (popup == null) return false;
        int rowY = popup.y + 3;
        for (String value : popup.values) {
            if (inside(mouseX, mouseY, popup.x, rowY - 1, popup.w, popup.rowH)) {
                applySuggestion(popup, value);
                return true;
            }
            rowY += popup.rowH;
        }
        return false;
    }

    private boolean applyFirstSuggestion() {
        SuggestionPopup popup = activeSuggestionPopup();
        // False means nothing was applied: either no popup is showing or it has no values.
        if (popup == null || popup.values.isEmpty()) return false;
        applySuggestion(popup, popup.values.get(0));
        return true;
    }

    /**
     * Only one popup exists at a time. The first box that is visible, focused and has at least one
     * match wins, and single-line boxes are checked before tall ones. An open confirm dialog or
     * query hides the popup entirely.
     */
    private SuggestionPopup activeSuggestionPopup() {
        if (confirmDialog != null || queryOpen) return null;
        for (SuggestionBinding binding : suggestionBindings) {
            EditBox box = binding.box;
            if (!box.f_93624_ || !box.m_93696_()) continue;
            List<String> values = suggestions(binding.kind, box.m_94155_(), 6);
            if (values.isEmpty()) continue;
            return popupFor(box, null, values, false);
        }
        for (TallSuggestionBinding binding : tallSuggestionBindings) {
            MultiLineEditBox box = binding.box;
            if (!box.f_93624_ || !box.m_93696_()) continue;
            // Tall boxes match only the command after the last ';' and show at most 5 rows, one
            // fewer than single-line boxes.
            List<String> values = suggestions(binding.kind, activeCommandPart(box.m_239249_()), 5);
            if (values.isEmpty()) continue;
            return popupFor(null, box, values, true);
        }
        return null;
    }

    private SuggestionPopup popupFor(EditBox box, MultiLineEditBox tallBox, List<String> values, boolean tall) {
        int rowH = 18;
        int boxX = tall ? tallBox.m_252754_() : box.m_252754_();
        int boxY = tall ? tallBox.m_252907_() : box.m_252907_();
        int boxW = tall ? tallBox.m_5711_() : box.m_5711_();
        // Width is the box width plus 70 px, clamped to 190..380. A 100 px box gives 190, a 250 px
        // box gives 320 and a 400 px box gives 380.
        int popupW = Math.max(190, Math.min(380, boxW + 70));
        // The outer Math.max wins when the content area is narrower than popupW + 8, so the popup
        // then starts at contentX() and may run past the right edge. Otherwise it keeps an 8 px
        // gap on the right.
        int x = Math.max(contentX(), Math.min(boxX, contentX() + contentW() - popupW - 8));
        // Single-line boxes are assumed to be 20 px tall here; tall boxes report their own height.
        int preferredY = boxY + (tall ? tallBox.m_93694_() : 20) + 6;
        // Six rows of 18 px give 6 * 18 + 6 = 114 px. drawSuggestions and clickSuggestion rebuild
        // this geometry, so rowH and the 3 px top padding must stay the same in all three.
        int h = values.size() * rowH + 6;
        // Flip the popup above the box when it would run past the content area.
        int y = preferredY + h > contentBottom() ? boxY - h - 6 : preferredY;
        return new SuggestionPopup(box, tallBox, values, x, y, popupW, rowH, tall);
    }

    private void applySuggestion(SuggestionPopup popup, String value) {
        if (popup.tall) {
            popup.tallBox.m_240159_(withCommandSuggestion(popup.tallBox.m_239249_(), value));
        } else {
            popup.box.m_94144_(value);
            // Choosing an objective in the add-score row always overwrites the criteria. The label
            // is filled only while it is blank, so a typed label is kept.
            if (popup.box == addScoreObjective) {
                if (addScoreCriteria != null) {
                    addScoreCriteria.m_94144_(criteriaFor(value));
                }
                if (addScoreLabel != null && addScoreLabel.m_94155_().isBlank()) {
                    addScoreLabel.m_94144_(guessLabel(value));
                }
            }
        }
    }

    private void registerSuggestions(EditBox box, SuggestionKind kind) {
        // Null boxes and NONE kinds are dropped here, so a kind from suggestionKindForKey can be
        // passed straight in.
        if (box == null || kind == SuggestionKind.NONE) return;
        suggestionBindings.add(new SuggestionBinding(box, kind));
    }

    private void registerTallSuggestions(MultiLineEditBox box, SuggestionKind kind) {
        if (box == null || kind == SuggestionKind.NONE) return;
        tallSuggestionBindings.add(new TallSuggestionBinding(box, kind));
    }

    private SuggestionKind suggestionKindForKey(String key) {
        if (key == null || key.isBlank()) return SuggestionKind.NONE;
        String normalized = key.toLowerCase(Locale.ROOT);
        // The key is lowercased and tested for substrings in the order objective, team, holder.
        // The first hit wins, so a key such as "teamObjective" gets OBJECTIVE.
        if (normalized.endsWith("objective") || normalized.contains("objective")) {
            return SuggestionKind.OBJECTIVE;
        }
        if (normalized.endsWith("team") || normalized.contains("team")) {
            return SuggestionKind.TEAM;
        }
        if (normalized.endsWith("holder") || normalized.contains("holder")) {
            return SuggestionKind.HOLDER;
        }
        return SuggestionKind.NONE;
    }

    private List<String> suggestions(SuggestionKind kind, String input, int limit) {
        // The LinkedHashSet drops duplicates and keeps insertion order. Configured names are
        // therefore listed ahead of the built-in defaults, and a default equal to a configured
        // name appears once.
        Set<String> values = new LinkedHashSet<>();
        CasterHudConfig.Snapshot config = currentConfig();
        switch (kind) {
            case OBJECTIVE -> addObjectiveSuggestions(values, config);
            case CRITERIA -> {
                values.add("dummy");
                values.add("health");
                values.add("playerKillCount");
                values.add("deathCount");
                values.add("totalKillCount");
                values.add("minecraft.custom:minecraft.damage_dealt");
                values.add("minecraft.custom:minecraft.damage_taken");
            }
            case TEAM -> {
                addName(values, config.redTeam());
                addName(values, config.blueTeam());
                addName(values, config.observerTeam());
                values.add("red");
                values.add("blue");
                values.add("caster");
            }
            case HOLDER -> {
                addName(values, config.redScoreHolder());
                addName(values, config.blueScoreHolder());
                addName(values, config.mainHolder());
                addName(values, config.timeHolder());
                values.add("red");
                values.add("blue");
                values.add("round");
                values.add("time");
                values.add("@s");
                values.add("@a");
            }
            case POOL_EVENT -> {
                values.add("task_command");
                values.add("player_kill");
                values.add("entity_kill");
            }
            case ENTITY_CONDITION -> {
                values.add("*");
                values.add("minecraft:player");
                values.add("minecraft:zombie");
                values.add("minecraft:skeleton");
                values.add("minecraft:creeper");
                values.add("minecraft:pillager");
            }
            case POOL_TARGET -> {
                values.add("player_team");
                values.add("killer_team");
                values.add("submitter_team");
                values.add("red");
                values.add("blue");
                addName(values, config.redTeam());
                addName(values, config.blueTeam());
            }
            case COMMAND -> {
                values.add("doggiecasterhud scorepool add_player @s 10 round");
                values.add("doggiecasterhud scorepool reduce_player @s 10 round");
                values.add("doggiecasterhud scorepool set_player @s 100 round");
                values.add("doggiecasterhud scorepool add_team blue 10 round");
                values.add("doggiecasterhud scorepool set_team red 100 round");
                values.add("kill @e[type=minecraft:item]");
                values.add("effect clear @a");
            }
            case NONE -> {
            }
        }
        String filter = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        List<String> matched = new ArrayList<>();
        for (String value : values) {
            if (value.isBlank()) continue;
            String lower = value.toLowerCase(Locale.ROOT);
            // Matching is a case-insensitive substring test on the trimmed input. A blank or null
            // input lists values in set order.
            if (filter.isBlank() || lower.startsWith(filter) || lower.contains(filter)) {
                matched.add(value);
            }
            // The cap is checked after each add, so at most limit entries are returned.
            if (matched.size() >= limit) break;
        }
        return matched;
    }

    private void addObjectiveSuggestions(Set<String> values, CasterHudConfig.Snapshot config) {
        addName(values, config.healthObjective());
        addName(values, config.roundScoreObjective());
        addName(values, config.matchScoreObjective());
        addName(values, config.mainObjective());
        addName(values, config.timeObjective());
        addName(values, config.scorePoolObjective());
        values.add("hp");
        values.add("kills");
        values.add("deaths");
        values.add("match_score");
        values.add("round");
        values.add("match_time");
        values.add("team_pool");
        for (CasterHudConfig.ScoreColumn column : config.scoreColumns()) {
            addName(values, column.objective());
        }
        // Live scoreboard objectives are added last, after configured and default names. With a
        // cap of 6 they show up only when the filter removes earlier entries.
        for (Objective objective : objectives()) {
            addName(values, objective.m_83320_());
        }
    }

    // Commands in a tall box are separated by ';'; only the last one is completed.
    private String activeCommandPart(String value) {
        if (value == null) return "";
        int split = value.lastIndexOf(';');
        return split >= 0 ? value.substring(split + 1).trim() : value.trim();
    }

    private String withCommandSuggestion(String current, String suggestion) {
        String value = current == null ? "" : current;
        int split = value.lastIndexOf(';');
        if (split < 0) return suggestion;
        String prefix = value.substring(0, split + 1).trim();
        return prefix + " " + suggestion;
    }

    private void drawButtons(GuiGraphics graphics, int mouseX, int mouseY, boolean scrollableOnly) {
        for (UiButton button : buttons) {
            // Each call draws either the fixed buttons or the scrollable ones, so the two groups
            // can be layered in separate passes. Only scrollable buttons are culled by
            // visibleContent.
            if (button.scrollable != scrollableOnly) continue;
            int y = button.y(scroll);
            if (button.scrollable && !visibleContent(y, button.height)) continue;
            int x = button.x(hScroll);
            drawMcButton(graphics, x, y, button.width, button.height, button.label(), button.active, button.selected,
                    inside(mouseX, mouseY, x, y, button.width, button.height));
        }
    }

}
