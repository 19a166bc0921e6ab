<title>${title}</title>${missing}
