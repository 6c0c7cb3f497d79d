/*
 * A three-tab editor screen. The Rules tab adds login message rules through RuleManager. The
 * Recipes tab picks a scanned recipe, shows its type, tier, result, count, pattern rows and keys
 * in edit boxes, and saves, disables or templates it through RecipeLibrary and LootLibrary. The
 * Loot tab cycles loot kinds, picks a table and writes its override. m_7856_ builds the widgets
 * from the fields page, recipe, loot and kind, so selections live in fields rather than widgets.
 * Search text is kept per picker name in filters, and the render method adds per-page text lines
 * before calling the superclass.
 */
package com.lanrovex.visualkube.client.screen;

import com.lanrovex.visualkube.loot.LootDefinition;
import com.lanrovex.visualkube.loot.LootLibrary;
import com.lanrovex.visualkube.recipes.RecipeDefinition;
import com.lanrovex.visualkube.recipes.RecipeLibrary;
import com.lanrovex.visualkube.rules.Rule;
import com.lanrovex.visualkube.rules.RuleAction;
import com.lanrovex.visualkube.rules.RuleEvent;
import com.lanrovex.visualkube.rules.RuleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class RuleEditorScreen extends Screen {
    /**
     * Number of result buttons each picker makes, so only the first six matches of a search are
     * shown.
     */
    private static final int LIST_SIZE = 6;
    private static final int WHITE = 0xFFFFFF;

    private enum Page {
        RULES,
        RECIPES,
        LOOT
    }

    private Page page = Page.RULES;
    /**
     * Search text keyed by the picker's label, such as "Search loot". It outlives widget rebuilds,
     * so a filter typed earlier is applied again when a picker with that name is built.
     */
    private final Map<String, String> filters = new HashMap<>();
    /**
     * These two lists are filled only when the Recipes tab is pressed, so they stay as scanned
     * until that tab is pressed again.
     */
    private List<RecipeDefinition> recipes = List.of();
    private List<ResourceLocation> items = List.of();
    /**
     * The recipe being edited. Null means nothing is picked, and then no row, key, item, Save or
     * Disable widgets are built.
     */
    private RecipeDefinition recipe;
    private EditBox typeBox;
    private EditBox tierBox;
    private EditBox resultBox;
    private EditBox countBox;
    /**
     * Boxes for the picked recipe's pattern rows and key entries, in order. Both lists are cleared
     * on each recipes build, and rows() and keys() read their current text.
     */
    private final List<EditBox> rowBoxes = new ArrayList<>();
    private final List<EditBox> keyBoxes = new ArrayList<>();
    /**
     * Kept across tab changes, so returning to Loot rescans the kind last chosen.
     */
    private LootDefinition.Kind kind = LootDefinition.Kind.BLOCKS;
    private List<LootDefinition> tables = List.of();
    private LootDefinition loot;
    /**
     * Paths listed under "Generated files:" on the Loot tab, read again on each Loot build.
     */
    private List<String> generated = List.of();

    public RuleEditorScreen() {
        super(Component.m_237113_("Visual Kube"));
    }

    @Override
    protected void m_7856_() {
        // The three tab buttons are added on every build, before the page's own widgets.
        addButton("Rules", 10, 20, 60, button -> openPage(Page.RULES));
        addButton("Recipes", 75, 20, 60, button -> openPage(Page.RECIPES));
        addButton("Loot", 140, 20, 60, button -> openPage(Page.LOOT));
        switch (page) {
            case RULES -> initRules();
            case RECIPES -> initRecipes();
            case LOOT -> initLoot();
        }
    }

    private void openPage(Page next) {
        page = next;
        // Both selections are dropped on every tab or kind press, including a press of the current
        // tab. Scans happen here rather than on each build, so picking an entry does not rescan.
        recipe = null;
        loot = null;
        if (next == Page.RECIPES) {
            recipes = RecipeLibrary.scanRecipes();
            items = RecipeLibrary.scanItems();
        } else if (next == Page.LOOT) {
            tables = LootLibrary.scanLoot(kind);
        }
        // The page's widgets come from m_7856_ using the fields just set, and the page tests see
        // the new tab's widgets once this call has run.
        m_232761_();
    }

    private void initRules() {
        // The message box sits 30 above f_96544_. Blank or whitespace-only text adds nothing, and
        // the box is emptied only after a rule is added.
        EditBox message = addBox("Message", 10, f_96544_ - 30, 240, "");
        addButton("Add rule", 255, f_96544_ - 30, 80, button -> {
            if (!message.m_94155_().isBlank()) {
                RuleManager.add(new Rule(true, RuleEvent.PLAYER_LOGIN, RuleAction.SEND_MESSAGE, message.m_94155_()));
                message.m_94144_("");
            }
        });
    }

    private void initRecipes() {
        // Recipes match the search by id or by output text. Picking one stores it and calls
        // m_232761_ so its rows and keys get boxes.
        addPicker("Search recipes", 10, 45, 150, recipes, definition -> definition.id().toString(),
                (definition, filter) -> RecipeLibrary.matches(definition.id().toString(), filter)
                        || RecipeLibrary.matches(definition.output(), filter),
                definition -> {
                    recipe = definition;
                    m_232761_();
                });
        // These four boxes are built even with no recipe picked, left empty, because the New
        // template button reads them.
        typeBox = addBox("Type", 170, 45, 150, recipe == null ? "" : recipe.type());
        tierBox = addBox("Tier", 325, 45, 40, recipe == null ? "" : recipe.tier());
        resultBox = addBox("Result", 370, 45, 150, recipe == null ? "" : recipe.output());
        countBox = addBox("Count", 525, 45, 30, recipe == null ? "" : recipe.resultCount());
        rowBoxes.clear();
        keyBoxes.clear();
        if (recipe != null) {
            List<String> rows = recipe.patternRows();
            for (int row = 0; row < rows.size(); row++) {
                // Rows are stacked 22 apart from 70, so the third row sits at 114, and labels
                // count from 1.
                rowBoxes.add(addBox("Row " + (row + 1), 170, 70 + row * 22, 60, rows.get(row)));
            }
            List<RecipeDefinition.KeyEntry> keys = recipe.keyEntries();
            for (int index = 0; index < keys.size(); index++) {
                // Each key box is labeled with its symbol, and keys() reads that label back as the
                // symbol, so the label has to stay the key's symbol.
                keyBoxes.add(addBox(keys.get(index).symbol(), 235, 70 + index * 22, 130, keys.get(index).item()));
            }
            // Picking an item swaps the result on the recipe field and writes it into the result
            // box without m_232761_, so unsaved text in the other boxes stays.
            addPicker("Search items", 370, 70, 150, items, ResourceLocation::toString,
                    (item, filter) -> RecipeLibrary.matches(item.toString(), filter),
                    item -> {
                        recipe = recipe.withResultItem(item.toString());
                        resultBox.m_94144_(recipe.output());
                    });
            // Save builds the edited recipe from the boxes' current text and also passes the
            // scanned recipes. In the tests, another recipe with the same output is then disabled
            // as a duplicate.
            addButton("Save", 560, 45, 60, button -> RecipeLibrary.writeOverride(recipe.withVisualEdits(
                    typeBox.m_94155_(), tierBox.m_94155_(), rows(), keys(), resultBox.m_94155_(), countBox.m_94155_()), recipes));
            addButton("Disable", 560, 70, 60, button -> RecipeLibrary.disableRecipe(recipe));
        }
        EditBox name = addBox("Template name", 10, f_96544_ - 30, 150, "");
        // The count goes through count(), so text like "many" becomes 1.
        addButton("New template", 165, f_96544_ - 30, 90, button -> LootLibrary.writeRecipeTemplate(
                name.m_94155_(), typeBox.m_94155_(), resultBox.m_94155_(), count(countBox.m_94155_())));
    }

    private void initLoot() {
        generated = LootLibrary.generatedFiles();
        addButton(kind.folder(), 10, 45, 100, button -> {
            // Kinds cycle in declaration order and wrap: with n kinds, the last ordinal n - 1
            // gives n % n = 0, the first kind.
            kind = LootDefinition.Kind.values()[(kind.ordinal() + 1) % LootDefinition.Kind.values().length];
            openPage(Page.LOOT);
        });
        addPicker("Search loot", 115, 45, 150, tables, table -> table.id().toString(),
                (table, filter) -> RecipeLibrary.matches(table.id().toString(), filter),
                table -> {
                    loot = table;
                    m_232761_();
                });
        if (loot != null) {
            // Only offered once a table is picked. It calls m_232761_ after writing, so initLoot
            // reads the generated files again.
            addButton("Save override", 275, 45, 100, button -> {
                LootLibrary.writeOverride(loot);
                m_232761_();
            });
        }
    }

    // A search box over the entries, with a button for each of the first that match it
    private <T> void addPicker(String name, int x, int y, int width, List<T> entries, Function<T, String> label,
                               BiPredicate<T, String> matches, Consumer<T> select) {
        // Starts from the text last typed in a picker with the same name.
        EditBox search = addBox(name, x, y, width, filters.getOrDefault(name, ""));
        List<T> shown = new ArrayList<>();
        List<Button> slots = new ArrayList<>();
        for (int index = 0; index < LIST_SIZE; index++) {
            // Each slot button selects whatever entry sits at its index in shown when pressed, and
            // the responder refills shown.
            int slot = index;
            slots.add(addButton("", x, y + 25 + index * 22, width, button -> select.accept(shown.get(slot))));
        }
        // On each change the filter is stored, and shown is refilled with the first LIST_SIZE
        // matches in entries' order. Slots past the matches get empty labels and f_93624_ false.
        // With 2 matches, slots 0 and 1 carry labels and slots 2 to 5 are blanked.
        search.m_94151_(filter -> {
            filters.put(name, filter);
            shown.clear();
            entries.stream().filter(entry -> matches.test(entry, filter)).limit(LIST_SIZE).forEach(shown::add);
            for (int index = 0; index < LIST_SIZE; index++) {
                slots.get(index).f_93624_ = index < shown.size();
                slots.get(index).m_93666_(Component.m_237113_(index < shown.size() ? label.apply(shown.get(index)) : ""));
            }
        });
        // Setting the box to its own text fills the list before anything is typed. The page tests
        // see entries listed right after a tab opens.
        search.m_94144_(search.m_94155_());
    }

    private Button addButton(String label, int x, int y, int width, Button.OnPress onPress) {
        return m_142416_(Button.m_253074_(Component.m_237113_(label), onPress).m_252987_(x, y, width, 20).m_253136_());
    }

    private EditBox addBox(String label, int x, int y, int width, String value) {
        EditBox box = m_142416_(new EditBox(f_96547_, x, y, width, 20, Component.m_237113_(label)));
        box.m_94199_(256);
        box.m_94144_(value);
        return box;
    }

    /**
     * Current text of each row box, in row order.
     */
    private List<String> rows() {
        return rowBoxes.stream().map(EditBox::m_94155_).toList();
    }

    private List<RecipeDefinition.KeyEntry> keys() {
        return keyBoxes.stream()
                .map(box -> new RecipeDefinition.KeyEntry(box.m_6035_().getString(), box.m_94155_()))
                .toList();
    }

    /**
     * Trimmed decimal parse. Text that is not a whole int, including empty text, gives 1, so " 3 "
     * gives 3 and "many" gives 1.
     */
    private static int count(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException error) {
            return 1;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, 6, WHITE);
        List<String> lines = new ArrayList<>();
        int x = 10;
        int y = 50;
        if (page == Page.RULES) {
            // One line per rule, such as "[on] " followed by the event id, " -> ", the action id
            // and the value.
            RuleManager.rules().forEach(rule -> lines.add((rule.enabled() ? "[on] " : "[off] ")
                    + rule.event().id() + " -> " + rule.action().id() + ": " + rule.value()));
        } else if (page == Page.RECIPES && recipe != null) {
            // The preview grid starts at x 170, y 300.
            x = 170;
            y = 300;
            List<String> rows = rows();
            List<RecipeDefinition.KeyEntry> keys = keys();
            // One line per row and one cell per character of that row. itemAt resolves each cell
            // against the edited rows and keys, so the preview follows unsaved edits. Blank cells
            // show as "-", so a row " # " reads "- | minecraft:stick | -".
            for (int row = 0; row < rows.size(); row++) {
                List<String> cells = new ArrayList<>();
                for (int col = 0; col < rows.get(row).length(); col++) {
                    String item = recipe.itemAt(row, col, rows, keys);
                    cells.add(item.isBlank() ? "-" : item);
                }
                lines.add(String.join(" | ", cells));
            }
            lines.add("Saves to " + RecipeLibrary.outputPath(recipe));
        } else if (page == Page.LOOT) {
            x = 275;
            y = 75;
            if (loot != null) {
                lines.add("Table: " + loot.id());
                lines.add("From: " + loot.sourcePack());
            }
            // The heading and the file list appear even with no table picked.
            lines.add("Generated files:");
            lines.addAll(generated);
        }
        // Lines are drawn 12 apart, downward from (x, y).
        for (int index = 0; index < lines.size(); index++) {
            graphics.m_280488_(f_96547_, lines.get(index), x, y + index * 12, WHITE);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
