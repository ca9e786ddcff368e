/*
 * Declares the "braille/css-utils" module, version 5.0.1, as a Declarative Services component.
 * Registering its components waits until resolveDependencies runs. activate parses the catalog
 * with the bound parser, and each component handed to the overridden addComponent has its URI
 * placed in components and is queued. resolveDependencies then empties the queue in order. It
 * skips any library.xpl, with a warning, while the module registry finds no module with
 * html-to-pef.xpl in the range [9.0.0,10.0.0), and passes every other component to
 * Module.addComponent. Both references must be bound before activate and resolveDependencies are
 * called.
 */
package org.fensavia.pipeline.modules.impl;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.fensavia.pipeline.modules.Component;
import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.modules.ModuleRegistry;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Braille CSS utilities: its library.xpl (the braille rendition of HTML) imports html-to-pef.xpl,
 * and is loaded when that is there.
 */
@org.osgi.service.component.annotations.Component(
    name = "org.fensavia.pipeline.modules.impl.Module_braille_css_utils",
    service = { Module.class }
)
public class Module_braille_css_utils extends Module {

    private static final Logger logger = LoggerFactory.getLogger(Module_braille_css_utils.class);
    // The component whose module must be present for library.xpl to be registered.
    private static final String HTML_TO_PEF = "http://www.fensavia.org/pipeline/modules/braille/html-to-pef/html-to-pef.xpl";
    private XmlCatalogParser catalogParser;
    private ModuleRegistry moduleRegistry;
    // Components waiting for resolveDependencies, in the order they were added.
    private final List<Component> pending = new ArrayList<>();

    public Module_braille_css_utils() {
        super("braille/css-utils", "5.0.1", "Braille CSS utilities");
    }

    @Reference(
        name = "XmlCatalogParser",
        unbind = "-",
        service = XmlCatalogParser.class,
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC
    )
    public void setParser(XmlCatalogParser parser) {
        catalogParser = parser;
    }

    @Reference(
        name = "ModuleRegistry",
        unbind = "-",
        service = ModuleRegistry.class,
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC
    )
    public void setModuleRegistry(ModuleRegistry registry) {
        // Needed only by resolveDependencies, to look up the module of html-to-pef.xpl.
        moduleRegistry = registry;
    }

    @Activate
    protected void activate() {
        parseCatalog(this, catalogParser);
    }

    /** Held until {@link #resolveDependencies()}. */
    @Override
    protected boolean addComponent(Component component) {
        // The URI is entered at once with a supplier that yields null, and the real component is
        // added later by resolveDependencies.
        components.put(component.getURI(), () -> null);
        pending.add(component);
        // Always reports success, whether or not the component is later registered.
        return true;
    }

    public void resolveDependencies() {
        while (!pending.isEmpty()) {
            // Takes from the front, so components are registered in the order they were added.
            Component c = pending.remove(0);
            // Any component path ending in /library.xpl is checked; the version range admits 9.x
            // modules only, e.g. 9.2.0 but not 10.0.0.
            if (c.getURI().toString().endsWith("/library.xpl")
                    && moduleRegistry.getModuleByComponent(URI.create(HTML_TO_PEF), "[9.0.0,10.0.0)") == null)
                logger.warn("Component " + c.getURI() + " can not be loaded: Unresolved dependency " + HTML_TO_PEF);
            else
                super.addComponent(c);
        }
    }
}
